// Stand-in for the card host SDK's card handle (com.oplus.pantanal.seedling): the instance id the
// host gives a card it shows.
package com.oplus.pantanal.seedling.bean;

public class SeedlingCard {
    private final String serviceInstanceId;

    public SeedlingCard(String serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }

    @Override
    public String toString() {
        return "SeedlingCard(" + serviceInstanceId + ")";
    }
}

// Stand-in for the vendor UI library's spring (dynamicanimation.SpringForce), set by bounce (0 = no
// overshoot, 1 = undamped) and response (the period in seconds). It maps onto the androidx spring:
// damping ratio 1 - bounce, stiffness (2 pi / response)^2.
package dynamicanimation;

public class SpringForce {
    private float bounce = 0f;
    private float response = 0.5f;

    public SpringForce setBounce(float bounce) {
        this.bounce = bounce;
        return this;
    }

    public SpringForce setResponse(float response) {
        this.response = response;
        return this;
    }

    androidx.dynamicanimation.animation.SpringForce toSpring() {
        double omega = 2 * Math.PI / Math.max(response, 0.01f);
        return new androidx.dynamicanimation.animation.SpringForce()
                .setDampingRatio(Math.max(0.01f, 1f - bounce))
                .setStiffness((float) (omega * omega));
    }
}

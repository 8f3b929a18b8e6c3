// Stand-in for the card host SDK's display options (com.oplus.pantanal.seedling): the values an app
// passes along with card data.
package com.oplus.pantanal.seedling.update;

public class SeedlingCardOptions {
    private boolean milestone;
    private int grade;
    private String pageId;
    private int remindType;

    public void setMilestone(boolean milestone) {
        this.milestone = milestone;
    }

    public boolean isMilestone() {
        return milestone;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public int getRemindType() {
        return remindType;
    }
}

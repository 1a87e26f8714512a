package cn.m4399.ad.component;

public interface BackPressHandler {
    /**
     * @return true when the back press was handled and must go no further
     */
    boolean handleBackPressed();
}

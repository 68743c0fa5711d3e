/*
 * One eagerly built instance records the current page as a plain int that starts at 0.
 * setCurrentScreen overwrites it and getCurrentPage reads it back.
 */
package com.fenvotec.videocallsantaspanish.manager;

/**
 * The page the app is on; 2 is the call-out page.
 */
public final class NavigationController {

    private static final NavigationController instance = new NavigationController();

    private int currentPage;

    public static NavigationController getInstance() {
        return instance;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentScreen(int page) {
        currentPage = page;
    }
}

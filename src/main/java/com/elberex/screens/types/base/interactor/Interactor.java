/*
 * Holds only a reference to its screen, set through setScreen; subclasses add the data work.
 */
package com.elberex.screens.types.base.interactor;

import com.elberex.screens.Screen;

/**
 * The data side of a screen.
 */
public class Interactor {
    private Screen<?, ?, ?, ?, ?> screen;

    public void setScreen(Screen<?, ?, ?, ?, ?> screen) {
        this.screen = screen;
    }

    public Screen<?, ?, ?, ?, ?> getScreen() {
        return screen;
    }
}

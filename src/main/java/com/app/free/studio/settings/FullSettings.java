package com.app.free.studio.settings;

/**
 * TextSettings for API 26, declared with a theme that sets no fixed orientation (API 26 refuses
 * a translucent activity with one).
 */
public class FullSettings extends TextSettings {
}

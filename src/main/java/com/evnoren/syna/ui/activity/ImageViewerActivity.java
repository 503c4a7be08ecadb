package com.evnoren.syna.ui.activity;

/**
 * Placeholder so that ThemedAdActivity's theme choice compiles; the share area's screen replaces it.
 */
public class ImageViewerActivity extends ThemedAdActivity {
}

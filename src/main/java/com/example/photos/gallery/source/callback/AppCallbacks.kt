package com.example.photos.gallery.source.callback

/**
 * Implemented by the Application that hosts the gallery; WelneNor hands it to GalleryFeatureFlags.
 */
interface AppCallbacks

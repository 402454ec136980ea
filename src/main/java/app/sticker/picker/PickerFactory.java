package app.sticker.picker;

/**
 * Makes the picker that the app registered.
 */
public interface PickerFactory {
    ImagePicker createPicker();
}

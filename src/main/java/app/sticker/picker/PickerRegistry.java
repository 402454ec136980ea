package app.sticker.picker;

/**
 * Holds the picker factory that the app registers; without one the panel's pick buttons do
 * nothing.
 */
public final class PickerRegistry {
    private static PickerFactory factory;

    private PickerRegistry() {
    }

    public static PickerFactory getFactory() {
        return factory;
    }

    public static void setFactory(PickerFactory pickerFactory) {
        factory = pickerFactory;
    }
}

package adapters;

/**
 * Told when the profile in use changes; the value is a Boolean, true when the service must restart.
 */
public interface OnValueChangedListener {
    void onValueChanged(Object value);
}

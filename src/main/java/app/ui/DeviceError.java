package app.ui;

// Kind of a refused sign-in: the device is banned, the account is bound to another device, or anything else.
public enum DeviceError {
    BANNED,
    OTHER_DEVICE,
    GENERIC
}

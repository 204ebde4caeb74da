package com.elmevik.activator.ble;

public final class R {
    private R() {
    }
}

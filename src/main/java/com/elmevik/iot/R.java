package com.elmevik.iot;

public final class R {
    private R() {
    }
}

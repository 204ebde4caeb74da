package com.elmevik.app.core;

public final class R {
    private R() {
    }
}

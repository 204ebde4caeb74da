package com.elmevik.coap;

public final class R {
    private R() {
    }
}

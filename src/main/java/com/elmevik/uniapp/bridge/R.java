package com.elmevik.uniapp.bridge;

public final class R {

    private R() {
    }

}

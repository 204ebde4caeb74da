package com.elmevik.push;

public final class R {
  private R() {}
}

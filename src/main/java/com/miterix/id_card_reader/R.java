package com.miterix.id_card_reader;

public final class R {
    private R() {}
}

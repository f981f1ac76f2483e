package ru.yandex.maps.mapkit;

public final class R {
    public static final class string {
        public static final int lang = 2131624013;
    }
}

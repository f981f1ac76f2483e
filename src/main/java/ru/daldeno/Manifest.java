package ru.daldeno;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated permission constant. Its value must equal the permission declared in the manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="ru.daldeno.permission.C2D_MESSAGE";
    }
}

/*
 * Position fix with optional speed, altitude, azimuth and accuracy, plus an accuracy class and two
 * timestamps. It is a Serializable, so it passes through a Parcel as archive bytes. One serialize
 * method does both writing and reading. The order of its calls fixes the byte layout.
 */
package ru.yandex.maps.mapkit.location;

import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Location extends Serializable {
    public static final Creator<Location> CREATOR = new Creator<>(Location.class);

    public enum AccuracyClass {
        COARSE,
        FINE
    }

    /**
     * pos and accuracyClass start non-null, and their setters check for null. That keeps both
     * fields non-null for the required writes in serialize.
     */
    private GeoPoint pos = new GeoPoint();
    /**
     * The four Float fields are nullable. Null means the value is absent, and serialize writes
     * them with addOptional.
     */
    private Float speed;
    private Float altitude;
    private Float azimuth;
    private Float accuracy;
    private AccuracyClass accuracyClass = AccuracyClass.COARSE;
    /**
     * Both timestamps default to 0 until they are set or read from an archive.
     */
    private long relativeTimestamp = 0;
    private long absoluteTimestamp = 0;

    public GeoPoint getPos() {
        return pos;
    }

    public void setPos(GeoPoint aPos) {
        JniHelpers.checkNotNull(aPos);

        pos = aPos;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float aSpeed) {
        speed = aSpeed;
    }

    public Float getAltitude() {
        return altitude;
    }

    public void setAltitude(Float aAltitude) {
        altitude = aAltitude;
    }

    public Float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(Float aAzimuth) {
        azimuth = aAzimuth;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float aAccuracy) {
        accuracy = aAccuracy;
    }

    public AccuracyClass getAccuracyClass() {
        return accuracyClass;
    }

    public void setAccuracyClass(AccuracyClass aAccuracyClass) {
        JniHelpers.checkNotNull(aAccuracyClass);

        accuracyClass = aAccuracyClass;
    }

    public long getRelativeTimestamp() {
        return relativeTimestamp;
    }

    public void setRelativeTimestamp(long aRelativeTimestamp) {
        relativeTimestamp = aRelativeTimestamp;
    }

    public long getAbsoluteTimestamp() {
        return absoluteTimestamp;
    }

    public void setAbsoluteTimestamp(long aAbsoluteTimestamp) {
        absoluteTimestamp = aAbsoluteTimestamp;
    }

    /**
     * Each field takes the archive's return value, so the same method serves the writing archive
     * in writeToParcel and the reading one in createFromParcel. Reordering these calls changes the
     * layout and breaks reading of bytes written in the old order.
     */
    @Override
    public void serialize(Archive aArchive) {
        Location self = this;
        self.pos = aArchive.<GeoPoint>addStruct(self.pos, GeoPoint.class);
        self.speed = aArchive.<Float>addOptional(self.speed);
        self.altitude = aArchive.<Float>addOptional(self.altitude);
        self.azimuth = aArchive.<Float>addOptional(self.azimuth);
        self.accuracy = aArchive.<Float>addOptional(self.accuracy);
        self.accuracyClass = aArchive.addEnum(self.accuracyClass, AccuracyClass.class);
        self.relativeTimestamp = aArchive.add(self.relativeTimestamp);
        self.absoluteTimestamp = aArchive.add(self.absoluteTimestamp);
    }
}

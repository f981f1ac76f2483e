/*
 * Describes one phone entry: its type, a formatted number string, the bare number, and optional
 * info, country, prefix and ext parts. The optional parts are Integer or String fields that stay
 * null when absent and go through addOptional. The number is a primitive int, so it is always
 * recorded and defaults to 0.
 */
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Phone extends Serializable {

    public static final Serializable.Creator<Phone> CREATOR = new Serializable.Creator<Phone>(Phone.class);

    // Type of phone information.
    public enum PhoneType {
        PHONE,
        FAX,
        PHONE_FAX,
    }

    public Phone() {
    }

    /**
     * Leaves info, country, prefix and ext null.
     */
    public Phone(PhoneType aType, String aFormattedNumber, int aNumber) {
        setType(aType);
        setFormattedNumber(aFormattedNumber);
        setNumber(aNumber);
    }

    /**
     * country, prefix and aExt may be null here because their setters do no check; info is still
     * left null.
     */
    public Phone(PhoneType aType, String aFormattedNumber, Integer aCountry, Integer aPrefix, int aNumber, Integer aExt) {
        setType(aType);
        setFormattedNumber(aFormattedNumber);
        setCountry(aCountry);
        setPrefix(aPrefix);
        setNumber(aNumber);
        setExt(aExt);
    }

    // Type of phone information.
    public PhoneType getType() {
        return type;
    }

    // Type of phone information.
    // Default value is PhoneType.PHONE.
    public void setType(PhoneType aType) {
        JniHelpers.checkNotNull(aType);
        type = aType;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String aFormattedNumber) {
        JniHelpers.checkNotNull(aFormattedNumber);
        formattedNumber = aFormattedNumber;
    }

    // Extra information.
    // Optional field.
    public String getInfo() {
        return info;
    }

    // Extra information.
    // Optional field.
    public void setInfo(String aInfo) {
        info = aInfo;
    }

    // Country code.
    // Optional field.
    public Integer getCountry() {
        return country;
    }

    // Country code.
    // Optional field.
    public void setCountry(Integer aCountry) {
        country = aCountry;
    }

    // Operator/regional code.
    // Optional field.
    public Integer getPrefix() {
        return prefix;
    }

    // Operator/regional code.
    // Optional field.
    public void setPrefix(Integer aPrefix) {
        prefix = aPrefix;
    }

    public int getNumber() {
        return number;
    }

    /**
     * A plain int, so it cannot mark absence the way the Integer fields do.
     */
    public void setNumber(int aNumber) {
        number = aNumber;
    }

    // Optional field.
    public Integer getExt() {
        return ext;
    }

    // Optional field.
    public void setExt(Integer aExt) {
        ext = aExt;
    }

    @Override
    public void serialize(Archive aArchive) {
        // The order is type, formattedNumber, info, country, prefix, number, ext; only type,
        // formattedNumber and number use non-optional calls.
        type = aArchive.addEnum(type, PhoneType.class);
        formattedNumber = aArchive.add(formattedNumber);
        info = aArchive.addOptional(info);
        country = aArchive.addOptional(country);
        prefix = aArchive.addOptional(prefix);
        number = aArchive.add(number);
        ext = aArchive.addOptional(ext);
    }

    /**
     * Matches the default named on setType, so a no-argument Phone already has a type.
     */
    private PhoneType type = PhoneType.PHONE;

    private String formattedNumber = "";

    private String info;

    /**
     * Integer rather than int, so null can mean the code is absent.
     */
    private Integer country;

    private Integer prefix;

    private int number;

    private Integer ext;

}

/*
 * InstallAttribute carries the fifteen install-location strings of one record: address parts,
 * building details, category, power supply, three is-flags kept as strings, two location category
 * ids, and the location name, detail and memo. The companion's fromJson reads each key as a string
 * and passes it straight to the constructor. Unlike the other models, every field is nullable and
 * nothing is checked, so a null from the JSON helper is stored as is rather than failing the
 * parse. No getters are declared, so outside code sees the values only through equals, hashCode
 * and toString.
 */
package app.message.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import app.http.JsonFields;

public final class InstallAttribute {

    @NotNull
    public static final Companion companion = new Companion(null);
    /**
     * All fields are nullable Strings, and a missing value is kept as null rather than replaced
     * with an empty string.
     */
    @Nullable
    private final String addressPrefecture;
    @Nullable
    private final String addressCity;
    @Nullable
    private final String addressDetail;
    @Nullable
    private final String buildingName;
    @Nullable
    private final String buildingFloor;
    @Nullable
    private final String installCategory;
    @Nullable
    private final String powerSupply;
    /**
     * This and the two is-fields that follow hold whatever string the JSON gave; nothing here
     * converts them to booleans.
     */
    @Nullable
    private final String isFixed;
    @Nullable
    private final String isOutdoor;
    @Nullable
    private final String isPublicArea;
    @Nullable
    private final String installLocCat1id;
    @Nullable
    private final String installLocCat2id;
    @Nullable
    private final String installLocName;
    @Nullable
    private final String installLocDetail;
    @Nullable
    private final String installMemo;

    /**
     * Performs no null checks, so any mix of null and non-null values is accepted.
     */
    public InstallAttribute(@Nullable String addressPrefecture, @Nullable String addressCity, @Nullable String addressDetail, @Nullable String buildingName, @Nullable String buildingFloor, @Nullable String installCategory, @Nullable String powerSupply, @Nullable String isFixed, @Nullable String isOutdoor, @Nullable String isPublicArea, @Nullable String installLocCat1id, @Nullable String installLocCat2id, @Nullable String installLocName, @Nullable String installLocDetail, @Nullable String installMemo) {
        this.addressPrefecture = addressPrefecture;
        this.addressCity = addressCity;
        this.addressDetail = addressDetail;
        this.buildingName = buildingName;
        this.buildingFloor = buildingFloor;
        this.installCategory = installCategory;
        this.powerSupply = powerSupply;
        this.isFixed = isFixed;
        this.isOutdoor = isOutdoor;
        this.isPublicArea = isPublicArea;
        this.installLocCat1id = installLocCat1id;
        this.installLocCat2id = installLocCat2id;
        this.installLocName = installLocName;
        this.installLocDetail = installLocDetail;
        this.installMemo = installMemo;
    }

    /**
     * Field-by-field comparison; Intrinsics.areEqual treats two nulls as equal, so two attributes
     * that both lack a field still match on it.
     */
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstallAttribute)) {
            return false;
        }
        InstallAttribute installAttribute = (InstallAttribute) obj;
        if (!Intrinsics.areEqual(this.addressPrefecture, installAttribute.addressPrefecture) || !Intrinsics.areEqual(this.addressCity, installAttribute.addressCity) || !Intrinsics.areEqual(this.addressDetail, installAttribute.addressDetail) || !Intrinsics.areEqual(this.buildingName, installAttribute.buildingName) || !Intrinsics.areEqual(this.buildingFloor, installAttribute.buildingFloor) || !Intrinsics.areEqual(this.installCategory, installAttribute.installCategory) || !Intrinsics.areEqual(this.powerSupply, installAttribute.powerSupply) || !Intrinsics.areEqual(this.isFixed, installAttribute.isFixed) || !Intrinsics.areEqual(this.isOutdoor, installAttribute.isOutdoor) || !Intrinsics.areEqual(this.isPublicArea, installAttribute.isPublicArea) || !Intrinsics.areEqual(this.installLocCat1id, installAttribute.installLocCat1id) || !Intrinsics.areEqual(this.installLocCat2id, installAttribute.installLocCat2id) || !Intrinsics.areEqual(this.installLocName, installAttribute.installLocName) || !Intrinsics.areEqual(this.installLocDetail, installAttribute.installLocDetail) || !Intrinsics.areEqual(this.installMemo, installAttribute.installMemo)) {
            return false;
        }
        return true;
    }

    /**
     * Each field adds its hash, or 0 when null, to the running total, which is then multiplied by
     * 31. The last field is added without a multiplication. If only installMemo is "A", the result
     * is 65. If only installLocDetail is "A", it is 65 × 31 = 2015. If every field is null, it is
     * 0.
     */
    public int hashCode() {
        int prefectureHash;
        String addressPrefecture = this.addressPrefecture;
        // Set to 0 up front and changed only when installMemo is non-null, so a null memo adds
        // nothing at the final step.
        int memoHash = 0;
        if (addressPrefecture == null) {
            prefectureHash = 0;
        } else {
            prefectureHash = addressPrefecture.hashCode();
        }
        // Starts the chain; each later after-value is (previous + fieldHash) × 31.
        int afterPrefecture = prefectureHash * 31;
        String addressCity = this.addressCity;
        int cityHash;
        if (addressCity == null) {
            cityHash = 0;
        } else {
            cityHash = addressCity.hashCode();
        }
        int afterCity = (afterPrefecture + cityHash) * 31;
        String addressDetail = this.addressDetail;
        int detailHash;
        if (addressDetail == null) {
            detailHash = 0;
        } else {
            detailHash = addressDetail.hashCode();
        }
        int afterDetail = (afterCity + detailHash) * 31;
        String buildingName = this.buildingName;
        int buildingNameHash;
        if (buildingName == null) {
            buildingNameHash = 0;
        } else {
            buildingNameHash = buildingName.hashCode();
        }
        int afterBuildingName = (afterDetail + buildingNameHash) * 31;
        String buildingFloor = this.buildingFloor;
        int buildingFloorHash;
        if (buildingFloor == null) {
            buildingFloorHash = 0;
        } else {
            buildingFloorHash = buildingFloor.hashCode();
        }
        int afterBuildingFloor = (afterBuildingName + buildingFloorHash) * 31;
        String installCategory = this.installCategory;
        int categoryHash;
        if (installCategory == null) {
            categoryHash = 0;
        } else {
            categoryHash = installCategory.hashCode();
        }
        int afterCategory = (afterBuildingFloor + categoryHash) * 31;
        String powerSupply = this.powerSupply;
        int powerSupplyHash;
        if (powerSupply == null) {
            powerSupplyHash = 0;
        } else {
            powerSupplyHash = powerSupply.hashCode();
        }
        int afterPowerSupply = (afterCategory + powerSupplyHash) * 31;
        String isFixed = this.isFixed;
        int fixedHash;
        if (isFixed == null) {
            fixedHash = 0;
        } else {
            fixedHash = isFixed.hashCode();
        }
        int afterFixed = (afterPowerSupply + fixedHash) * 31;
        String isOutdoor = this.isOutdoor;
        int outdoorHash;
        if (isOutdoor == null) {
            outdoorHash = 0;
        } else {
            outdoorHash = isOutdoor.hashCode();
        }
        int afterOutdoor = (afterFixed + outdoorHash) * 31;
        String isPublicArea = this.isPublicArea;
        int publicAreaHash;
        if (isPublicArea == null) {
            publicAreaHash = 0;
        } else {
            publicAreaHash = isPublicArea.hashCode();
        }
        int afterPublicArea = (afterOutdoor + publicAreaHash) * 31;
        String installLocCat1id = this.installLocCat1id;
        int cat1Hash;
        if (installLocCat1id == null) {
            cat1Hash = 0;
        } else {
            cat1Hash = installLocCat1id.hashCode();
        }
        int afterCat1 = (afterPublicArea + cat1Hash) * 31;
        String installLocCat2id = this.installLocCat2id;
        int cat2Hash;
        if (installLocCat2id == null) {
            cat2Hash = 0;
        } else {
            cat2Hash = installLocCat2id.hashCode();
        }
        int afterCat2 = (afterCat1 + cat2Hash) * 31;
        String installLocName = this.installLocName;
        int locNameHash;
        if (installLocName == null) {
            locNameHash = 0;
        } else {
            locNameHash = installLocName.hashCode();
        }
        int afterLocName = (afterCat2 + locNameHash) * 31;
        String installLocDetail = this.installLocDetail;
        int locDetailHash;
        if (installLocDetail == null) {
            locDetailHash = 0;
        } else {
            locDetailHash = installLocDetail.hashCode();
        }
        int afterLocDetail = (afterLocName + locDetailHash) * 31;
        String installMemo = this.installMemo;
        // The memo is the last field, so its hash is added after the final multiplication.
        if (installMemo != null) {
            memoHash = installMemo.hashCode();
        }
        // Any int overflow in the chain wraps around, which is fine for a hash.
        return afterLocDetail + memoHash;
    }

    @NotNull
    public String toString() {
        // Prints every field, with null ones shown as "null".
        return "Attribute(addressPrefecture=" + this.addressPrefecture + ", addressCity=" + this.addressCity + ", addressDetail=" + this.addressDetail + ", buildingName=" + this.buildingName + ", buildingFloor=" + this.buildingFloor + ", installCategory=" + this.installCategory + ", powerSupply=" + this.powerSupply + ", isFixed=" + this.isFixed + ", isOoutdoor=" + this.isOutdoor + ", isPublicArea=" + this.isPublicArea + ", installLocCat1id=" + this.installLocCat1id + ", installLocCat2id=" + this.installLocCat2id + ", installLocName=" + this.installLocName + ", installLocDetail=" + this.installLocDetail + ", installMemo=" + this.installMemo + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns null for a null input or on any exception. Because the constructor accepts
         * nulls, absent keys do not by themselves cause a null result.
         */
        @Nullable
        public final InstallAttribute fromJson(@Nullable JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                JsonFields.Companion instance = JsonFields.Companion;
                // Fifteen optString reads, in the same order as the constructor parameters, from
                // address_prefecture through install_memo.
                return new InstallAttribute(JsonFields.Companion.optString(instance, json, "address_prefecture", null, 4, null), JsonFields.Companion.optString(instance, json, "address_city", null, 4, null), JsonFields.Companion.optString(instance, json, "address_detail", null, 4, null), JsonFields.Companion.optString(instance, json, "building_name", null, 4, null), JsonFields.Companion.optString(instance, json, "building_floor", null, 4, null), JsonFields.Companion.optString(instance, json, "install_category", null, 4, null), JsonFields.Companion.optString(instance, json, "power_supply", null, 4, null), JsonFields.Companion.optString(instance, json, "is_fixed", null, 4, null), JsonFields.Companion.optString(instance, json, "is_outdoor", null, 4, null), JsonFields.Companion.optString(instance, json, "is_public_area", null, 4, null), JsonFields.Companion.optString(instance, json, "install_loc_cat1id", null, 4, null), JsonFields.Companion.optString(instance, json, "install_loc_cat2id", null, 4, null), JsonFields.Companion.optString(instance, json, "install_loc_name", null, 4, null), JsonFields.Companion.optString(instance, json, "install_loc_detail", null, 4, null), JsonFields.Companion.optString(instance, json, "install_memo", null, 4, null));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}

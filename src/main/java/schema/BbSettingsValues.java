/*
 * Maps an Agreement to the ContentValues of the BbSettings row, writing every field including the
 * id.
 */
package schema;

import android.content.ContentValues;

import entity.Agreement;

/**
 * The BbSettings columns of the single settings row, _id included.
 */
public final class BbSettingsValues {
    public static final BbSettingsValues Companion = new BbSettingsValues();

    private BbSettingsValues() {
    }

    public final ContentValues toContentValues(Agreement row) {
        ContentValues values = new ContentValues();
        values.put("_id", row.getId());
        values.put("apiKey", row.getApiKey());
        values.put("agreementTimeStamp", row.getAgreementTimeStamp());
        values.put("userId", row.getUserId());
        values.put("extra1", row.getExtra1());
        values.put("extra2", row.getExtra2());
        // realmDataMigrated is the one boolean column, taken from isRealmDataMigrated. The other
        // columns are copied as the entity returns them, under camel-case names.
        values.put("realmDataMigrated", row.isRealmDataMigrated());
        return values;
    }
}

/*
 * Recovers a user ID and an agreement timestamp from a legacy binary file by scanning its raw
 * bytes, stores them in BbSettings and then deletes the file. migrate finds the apiKey text and
 * walks back to the enclosing record header, a run of four bytes of 65. It then follows two-byte
 * little-endian references twice, once in findApiKeyIndex and once itself, to reach two 16-bit
 * header offsets, and each header must pass isValidRecord before its 8-byte value is read. It
 * returns false, leaving the file in place, when any lookup fails.
 */
package app.http;

import android.content.Context;

import app.database.BbSettingsDao;
import app.database.UserStatusDao;

import java.io.File;

import enums.AuthorizationState;

import kotlin.io.FilesKt;

/**
 * リアルムデータの移行
 */
public final class RealmMigrator {

    public static final RealmDataParser helper = new RealmDataParser();

    public static final class RealmDataParser {

        private RealmDataParser() {}

        public final boolean migrate(Context context, String apiKey) {
            DebugLog.logger.debug(
                tag, "migrateRealmData"
            );
            // An empty key returns false before the file or any settings are touched.
            if (apiKey.length() == 0) {
                return false;
            }

            File realmFile = new File(context.getFilesDir(), "library.bb_db");
            if (!realmFile.exists()) {
                DebugLog.logger.debug(
                    tag, "ファイルが存在しない"
                );

                // A missing file counts as already migrated: settings get nulls plus the same
                // final true flag a real migration passes.
                BbSettingsDao.Companion.getInstance().updateBbSettings(null, null, null, null, null, true);
                return true;
            }

            byte[] byteArray = FilesKt.readBytes(realmFile);
            DebugLog.logger.debug(
                tag, "読み込みバイト数: " + byteArray.length
            );

            // The result is the header of a record that references the key's record, not the key's
            // own header; migrate follows one more reference from there.
            int idxHeaderApiKey = this.findApiKeyIndex(byteArray, apiKey);
            int idxHeaderRef = -1;

            DebugLog.logger.debug(
                tag, "idxHeaderRef1: " + idxHeaderApiKey
            );

            if (idxHeaderApiKey == -1) {
                return false;
            }

            int idxOffsetRecord = this.findOffsetRecord(byteArray, idxHeaderApiKey);
            // If findOffsetRecord returned -1, findHeaderOffset's loop never runs and it returns
            // -1, which the check below catches.
            idxHeaderRef = this.findHeaderOffset(byteArray, idxOffsetRecord);

            DebugLog.logger.debug(
                tag, "idxHeaderRef2: " + idxHeaderRef
            );
            if (idxHeaderRef == -1) {
                return false;
            }

            // Bytes 2 to 5 after the reference hold two little-endian 16-bit header offsets; &
            // 0xFFFF undoes the short's sign, so bytes 0x10 0x80 give 32784 instead of -32752.
            int idxAgreementHeader = this.readUShort(byteArray, idxOffsetRecord + 2) & 0xFFFF;
            int idxUserIdHeader = this.readUShort(byteArray, idxOffsetRecord + 4) & 0xFFFF;

            DebugLog.logger.debug(
                tag, "idxAgreementHeader: " + idxAgreementHeader
            );

            DebugLog.logger.debug(
                tag, "idxUserIdHeader: " + idxUserIdHeader
            );

            long agreementTimestamp = 0L;
            if (this.isValidRecord(byteArray, idxAgreementHeader)) {
                agreementTimestamp = this.readLong(byteArray, idxAgreementHeader + 8);
            }

            DebugLog.logger.debug(
                tag, "agreementTimestamp: " + Long.toUnsignedString(agreementTimestamp)
            );

            long userId = 0L;
            if (this.isValidRecord(byteArray, idxUserIdHeader)) {
                userId = this.readLong(byteArray, idxUserIdHeader + 8);
            }

            DebugLog.logger.debug(
                tag, "userId: " + Long.toUnsignedString(userId)
            );

            // 読み取った値をBbSettingsへ移行
            BbSettingsDao.Companion.getInstance().updateBbSettings(userId, null, agreementTimestamp, null, null, true);
            // Values with the top bit set read as negative and do not mark the user authorized;
            // only a positive timestamp does.
            if (agreementTimestamp > 0) {
                UserStatusDao.Companion.getInstance().updateUserStatus(null, null, null, null, null, null, null,
                        null, null, null, AuthorizationState.AUTHORIZED, null, null, null, null, null, null, null,
                        null, null, null, null);
            }

            // 移行後にファイル削除
            realmFile.delete();

            return true;
        }

        private int findHeaderOffset(byte[] byteArray, int index) {
            int i = index;
            // Walks i down from index and at each step tests the four windows ending at i through
            // i+3 for four consecutive bytes of 65, returning i-3 on the first hit; e.g. a run at
            // 10..13 searched from 20 is found at i=13, j=0, giving 10. Returns -1 once i reaches
            // 0.
            while (i > 0) {
                for (int j = 0; j < 4; j++) {
                    if (byteArray[i + j] == 65 && byteArray[i + j - 1] == 65 &&
                            byteArray[i + j - 2] == 65 && byteArray[i + j - 3] == 65) {
                        return i - 3;
                    }
                }
                i--;
            }
            return -1;
        }

        private int findOffsetRecord(byte[] byteArray, int headerOffset) {
            // Little-endian encoding of the low 16 bits of headerOffset, e.g. 0x0234 gives 0x34
            // then 0x02; higher bits are dropped.
            byte byte1 = (byte) (headerOffset & 0xFF);
            byte byte2 = (byte) ((headerOffset >> 8) & 0xFF);

            DebugLog.logger.debug(
                tag, String.format(
                    "offset:%d byte1:%02x byte2:%02x",
                    headerOffset, byte1, byte2
                )
            );

            for (int i = 0; i < byteArray.length - 2; i++) {
                if (byteArray[i] == byte1 && byteArray[i + 1] == byte2) {

                    int idxHeader = this.findHeaderOffset(byteArray, i);
                    byte flag = byteArray[idxHeader + 4];

                    DebugLog.logger.debug(
                        tag, "idxHeader:" + idxHeader
                    );

                    DebugLog.logger.debug(
                        tag, String.format(
                            "flags: %02x", flag
                        )
                    );

                    // A match counts only when the enclosing header exists and its byte at +4 is
                    // 69; the match position, not the header, is returned, and migrate reads
                    // offsets from it.
                    if (idxHeader != -1 && flag == 69) {
                        return i;
                    }
                }
            }
            return -1;
        }

        private int findText(byte[] byteArray, int startIndex, String searchText) {
            int j;
            DebugLog.logger.debug(
                tag, "findText ba:" + byteArray.length + " offset:" + startIndex + " text:" + searchText.length()
            );
            // Each char is truncated to its low byte before comparing, so the key is matched as
            // single-byte text; the first match at or after startIndex wins.
            for (int i = startIndex; i < byteArray.length - searchText.length(); i++) {
                boolean found = true;
                for (j = 0; j < searchText.length(); j++) {
                    if (byteArray[i + j] != (byte) searchText.charAt(j)) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    return i;
                }
            }
            return -1;
        }

        private int findApiKeyIndex(byte[] byteArray, String apiKey) {
            int startIndex = 0;
            int idxHeader = -1;
            int idxApiKey;
            while ((idxApiKey = this.findText(byteArray, startIndex, apiKey)) != -1) {

                DebugLog.logger.debug(
                    tag, "idxApiKey: " + idxApiKey
                );

                int idxHeaderApiKey = this.findHeaderOffset(byteArray, idxApiKey);

                DebugLog.logger.debug(
                    tag, "idxHeaderApiKey: " + idxHeaderApiKey
                );

                if (idxHeaderApiKey != -1) {
                    int idxOffsetRecord = this.findOffsetRecord(byteArray, idxHeaderApiKey);

                    idxHeader = this.findHeaderOffset(byteArray, idxOffsetRecord);

                    DebugLog.logger.debug(
                        tag, "idxRefHeader: " + idxHeader
                    );

                    if (idxHeader != -1) {
                        return idxHeader;
                    }
                }
                // After a failed candidate the search resumes 32 bytes past it, so occurrences
                // starting within that span are skipped.
                startIndex = idxApiKey + 32;
            }
            DebugLog.logger.debug(
                tag, "idxApiKey: " + idxApiKey
            );
            // Reached only when no candidate produced a header, so this is always -1.
            return idxHeader;
        }

        private boolean isValidRecord(byte[] byteArray, int headerOffset) {
            // Needs 16 bytes from the header: four bytes of 65, the value 7 at +4, and the 8-byte
            // value at +8 to +15.
            return byteArray.length > headerOffset + 15 && byteArray[headerOffset] == 65 &&
                    byteArray[headerOffset + 1] == 65 && byteArray[headerOffset + 2] == 65 &&
                    byteArray[headerOffset + 3] == 65 && byteArray[headerOffset + 4] == 7;
        }

        private long readLong(byte[] byteArray, int offset) {
            // Too few bytes yields 0, the same as an invalid record.
            if (byteArray.length <= offset + 7) {
                return 0L;
            }

            DebugLog.logger.debug(
                tag, String.format(
                    "readLong %02x%02x%02x%02x %02x%02x%02x%02x",
                    byteArray[offset + 7], byteArray[offset + 6], byteArray[offset + 5], byteArray[offset + 4],
                    byteArray[offset + 3], byteArray[offset + 2], byteArray[offset + 1], byteArray[offset]
                )
            );

            // Assembles eight bytes little-endian; each mask strips the sign extension a negative
            // byte gets when widened, e.g. bytes 01 00 00 00 00 00 00 00 give 1.
            return (((long) byteArray[offset + 7] << 56) & 0xFF00000000000000L)
                    + (((long) byteArray[offset + 6] << 48) & 0x00FF000000000000L)
                    + (((long) byteArray[offset + 5] << 40) & 0x0000FF0000000000L)
                    + (((long) byteArray[offset + 4] << 32) & 0x000000FF00000000L)
                    + (((long) byteArray[offset + 3] << 24) & 0x00000000FF000000L)
                    + (((long) byteArray[offset + 2] << 16) & 0x0000000000FF0000L)
                    + (((long) byteArray[offset + 1] << 8) & 0x000000000000FF00L)
                    + ((long) byteArray[offset] & 0x00000000000000FFL);
        }

        private short readUShort(byte[] byteArray, int offset) {
            if (byteArray.length <= offset + 1) {
                return 0;
            }

            DebugLog.logger.debug(
                tag, String.format(
                    "readUShort %02x%02x", byteArray[offset + 1], byteArray[offset]
                )
            );

            // Same little-endian assembly for two bytes; the cast to short makes values of 0x8000
            // and above negative, which migrate masks off.
            return (short) (((byteArray[offset + 1] << 8) & 0x0000ff00)
                    + (byteArray[offset] & 0x000000ff));
        }
    }

    private static final String tag = "RealmUtil";
}

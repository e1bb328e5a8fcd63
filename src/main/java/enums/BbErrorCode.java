/*
 * Plain constants with no stored code; CustomApp.onResult acts only on the two terms results.
 */
package enums;

/**
 * Result codes the SDK reports to the app through ContentSender.onResult.
 */
public enum BbErrorCode {
    BB_DEBUG,
    BB_TERMS_AGREED,
    BB_TERMS_NOTAGREED,
    BB_APIKEY_AUTHORIZED,
    BB_ERROR_NETWORK,
    BB_ERROR_WORKER,
    BB_ERROR_PERMISSION_DENIED
}

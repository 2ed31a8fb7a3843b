package id.co.raltatec.android.sdk.core.net.response;

/**
 * Reply to an express top-up (voucher or Google Play purchase confirmation).
 */
public class TopupExpressResponse extends MgBaseResponse {

}

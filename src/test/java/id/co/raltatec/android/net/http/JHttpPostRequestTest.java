/*
 * Checks how JHttpPostRequest turns a parameter map into form content: values are URL-encoded
 * (space to "+", "&" to "%26"), an empty key is dropped, a null value becomes "null", and with no
 * usable pair Content() is null.
 */
package id.co.raltatec.android.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JHttpPostRequestTest {

    @Test
    public void contentIsTheEncodedForm() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", "a b&c");
        params.put("", "dropped");
        params.put("email", null);
        JHttpPostRequest request = new JHttpPostRequest("http://127.0.0.1/x", params);
        assertEquals("username=a+b%26c&email=null", new String(request.Content()));
    }

    @Test
    public void noUsableParamsLeavesNoContent() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("", "dropped");
        assertNull(new JHttpPostRequest("http://127.0.0.1/x", params).Content());
    }
}

/*
 * Built by OssUploader from the image endpoint's OssService. The constructor takes the service and
 * holds no state.
 */
package app.oss;

/** The adapter of the image endpoint's OssService; OssUploader only builds it. */
public class OssServiceAdapter {

    public OssServiceAdapter(OssService service) {
    }
}

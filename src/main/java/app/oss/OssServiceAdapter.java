package app.oss;

/** Holds the OssService of the image endpoint; OssUploader only builds it. */
public class OssServiceAdapter {
    private final OssService service;

    public OssServiceAdapter(OssService service) {
        this.service = service;
    }
}

// Stand-in for the payment SDK: a store purchase, holding only its developer payload.
package vn.zg.py.zmpsdk.entity.google;

public class Purchase {
    private final String developerPayload;

    public Purchase(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

/*
 * A shared static slot for whatever receives a Zalo task's outcome.
 */
package vn.com.quadeno.social;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;

public class ZLSocialManagement {
    public static AbstractFeatures.ZaloTaskCompleted zalotaskcompleted = null;
}

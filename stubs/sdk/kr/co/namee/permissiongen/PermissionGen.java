// Stand-in for PermissionGen (kr.co.namee.permissiongen.PermissionGen): asks the platform for
// runtime permissions and calls the activity's method annotated @PermissionSuccess or
// @PermissionFail with the request's code.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class PermissionGen {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only an activity can be the target here, whereas the PermissionGen library also accepts a
     * fragment.
     */
    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        boolean allGranted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        if (allGranted) {
            invoke(activity, PermissionSuccess.class, requestCode);
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        invoke(activity, allGranted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    // Calls the no-argument method of the activity (or a superclass) that carries the annotation
    // with this request code.
    private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                int code;
                if (annotation instanceof PermissionSuccess) {
                    code = ((PermissionSuccess) annotation).requestCode();
                } else if (annotation instanceof PermissionFail) {
                    code = ((PermissionFail) annotation).requestCode();
                } else {
                    continue;
                }
                if (code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(activity);
                    } catch (Exception e) {
                        // The PermissionGen library catches an exception from the annotated method
                        // and only prints its stack trace; this stub rethrows it wrapped in a
                        // RuntimeException.
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }
}

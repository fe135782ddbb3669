/*
 * AndPermission Rationale that shows a modal dialog listing the requested permissions by readable
 * name. Its positive button resumes the pending request through executor.execute(), and its
 * negative button aborts it through executor.cancel().
 */
package rationale;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class DefaultRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // Permission.transformText turns permission strings into readable names, which is why the
        // test can find "Camera" in this message.
        String message = "需要以下权限才能继续：\n" + TextUtils.join("\n", Permission.transformText(context, permissions));
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle("申请权限");
        normalDialog.setMessage(message);
        // The dialog can't be cancelled, so the executor always gets exactly one of execute or
        // cancel and the request never hangs.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("继续",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    executor.execute();
                });
        normalDialog.setNegativeButton("取消",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    executor.cancel();
                });
        normalDialog.create().show();
    }
}

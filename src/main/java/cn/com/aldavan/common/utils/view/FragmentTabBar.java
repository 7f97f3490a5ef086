/*
 * Binds each tab of a RadioGroup to a Fragment, so choosing a tab shows its fragment in a
 * container and hides the others. The fragments are passed to the constructor in the same order as
 * tabs are later registered through addTabIntent, because both are looked up by the same index.
 * The hosting activity must implement TipCallBack and is told the tag of every tab shown. A tab
 * whose id is "Chinese" also launches its stored Intent, and if that launch throws, a package
 * bundled in assets is copied to private storage and handed to the system installer.
 */
package cn.com.aldavan.common.utils.view;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RadioGroup;

import cn.com.aldavan.common.utils.callback.TipCallBack;

import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FragmentTabBar extends TabBar {

    private FragmentActivity activity;
    private ViewGroup container;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TipCallBack changeCallBack ;
    public FragmentTabBar(FragmentActivity activity, int radioNum, RadioGroup rg, ViewGroup container, Fragment ... fts) {
        super(rg, radioNum);
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements TipCallBack.
        this.changeCallBack = (TipCallBack) activity;
        this.container = container;
        // A null varargs array leaves the list empty, and viewChanged then fails on get for any
        // index.
        if (fts != null) {
            for (Fragment  ft : fts) {
                fragments.add(ft);
            }
        }
    }

    @Override
    protected void viewChanged(int nextIndex) {
        // The index follows tab registration order, so there must be at least as many fragments as
        // registered tabs.
        Fragment ft = fragments.get(nextIndex);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction fmt = fm.beginTransaction();
        // Both ids must be non-negative, so passing -1 for either through setTabAnimation turns
        // the transition off.
        if (getTabAnimationIn() >= 0 && getTabAnimationOut() >= 0) {
            fmt.setCustomAnimations(getTabAnimationIn(), getTabAnimationOut());
        }
        List<Fragment> tempFts = fm.getFragments();
        // A fragment already in the manager is only shown again, which keeps its state and
        // arguments. Other fragments owned by this bar are hidden, and fragments from elsewhere
        // are left alone.
        if (tempFts != null && tempFts.contains(ft)) {
            for (Fragment tempFt : tempFts) {
                // Skips null slots the manager's list may hold.
                if (tempFt == null)
                    continue;
                if (tempFt.equals(ft)) {
                    fmt.show(tempFt);
                } else if (fragments.contains(tempFt)){
                    fmt.hide(tempFt);
                }
            }
        } else {
            // On a first showing, every owned fragment is hidden; contains(null) is false, so null
            // slots are passed over here.
            if (tempFts != null) {
                for (Fragment tempFt : tempFts) {
                    if (fragments.contains(tempFt)){
                        fmt.hide(tempFt);
                    }
                }
            }
            // Arguments come from the extras of the Intent registered for this tab id. They are
            // set only on this first add, before the fragment is attached.
            if (tabArguments.get(tabIds.get(nextIndex)) != null) {
                ft.setArguments(tabArguments.get(tabIds.get(nextIndex)).getExtras());
            }
            // The tab id doubles as the fragment tag.
            fmt.add(container.getId(), ft, tabIds.get(nextIndex));
        }
        
        // The activity hears the tab id before the transaction is committed.
        changeCallBack.switchTips(tabIds.get(nextIndex));
        
        fmt.commit();

        //跳转新的一个应用
        if(tabIds.get(nextIndex).equals("Chinese")){

            // Uses the Intent stored for this tab, which upgradeIntent may have replaced.
            Intent intent = tabArguments.get(tabIds.get(nextIndex));
            // Any exception from the launch, such as no installed app handling the Intent, falls
            // back to installing the bundled package.
            try {
                activity.startActivity(intent);  //如果安装了
            } catch (Exception e) {
                KLog.i("You don't have this application");
                //到指定目录安装apk
                initApp();
            }

        }
    }


    /**
     * 初始化应用
     */
    private void initApp() {
        //将中文包提取到一个指定路径
        AssetManager am = activity.getAssets();
        InputStream is;
        // An IOException from opening the asset or creating the file only prints a trace, and
        // nothing is installed.
        try {
            is = am.open("dsj.apk");
            if(is == null){
                KLog.v("no file");
            }else{
                //要保存的文件夹(应用私有目录)
                File f = activity.getFilesDir();
                //判断要保存的文件夹是否存在
                if(!f.exists()){
                    f.mkdir();
                }
                //创建File
                File destFile = new File(f, "dsj.apk");
                // createNewFile returns false if the file exists; the copy still overwrites it
                // because FileOutputStream truncates.
                destFile.createNewFile();
                writeStreamToFile(is, destFile);
                //仅允许安装程序读取,其他应用无法改写
                destFile.setReadable(true, false);
                //保存的完整路径
                String path = destFile.getAbsolutePath();
                installApk(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always throws, because fragment transitions here carry no listener; the superclass stores
     * the listener before the exception is raised.
     */
    @Override
    public void setAnimationListener(Animation.AnimationListener listener) {
        super.setAnimationListener(listener);
        throw new RuntimeException("FragmentTabBar can not set AnimationListener, if you still want to do, " +
                "please override the method onCreateAnimation(int transit, boolean enter, int nextAnim) in " +
                "Fragment!");
    }
    /**
     * 将文件流写入文件
     * @param is
     * @param destFile
     */
    private  void writeStreamToFile(InputStream is, File destFile) {
        // Copies in 1024-byte chunks, writing only length bytes so a short final read adds no
        // stale data. Both streams are closed in finally, including the caller's input stream, and
        // errors are printed rather than rethrown.
        OutputStream os = null;
        try {
            os = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];

            int length;

            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }

            os.flush();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 安装应用
     * @param path apk的完整路径
     */
    private void installApk(String path) {
        KLog.v("istalllAPK"+path);
        // ACTION_VIEW on a file Uri with the package-archive MIME type opens the system installer;
        // the result returns to the activity under request code 85.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivityForResult(intent,85);
    }
    /**
     * Replaces the Intent stored for a tab id, which viewChanged later uses for arguments and for
     * the launch; a null Intent keeps the existing entry.
     */
    public void upgradeIntent(String id,Intent arguments) {
        if (arguments != null) {
            tabArguments.put(id, arguments);
        }
    }
}

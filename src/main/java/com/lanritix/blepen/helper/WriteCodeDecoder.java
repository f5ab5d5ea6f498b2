/*
 * Turns raw pen dot positions (page number plus dot x/y) into paper coordinates, using a list of
 * paper regions held in supportedRectangles. The list comes from an HTTP request made by
 * setCompanyInfo or from the copy BleHCUtil saved for the current company key, and each region
 * carries an encrypted expiry key. decode looks for a matching region, checks that its key has not
 * expired, and falls back to the built-in PaperSpec path in localDecoder when no region matches.
 * init must run first, because it supplies the context used for storage and the KeyUtil setup that
 * expiry checks need to decrypt keys.
 */
package com.lanritix.blepen.helper;

import android.app.Application;
import android.text.TextUtils;

import com.lanritix.blepen.AppExecutors;
import com.lanritix.blepen.BleConfig;
import com.lanritix.blepen.bean.CompanyInfo;
import com.lanritix.blepen.bean.PointInfo;
import com.lanritix.blepen.bean.paper.NoteBookSpec;
import com.lanritix.blepen.bean.paper.PaperSpec;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.decode.WriteCodeSpec;
import com.lanritix.blepen.decode.XYInfo;
import com.lanritix.blepen.exception.NetRequestException;
import com.lanritix.blepen.exception.UnSupportedPaperSpecException;
import com.lanritix.blepen.exception.ValidateException;
import com.lanritix.blepen.interfaces.RegisterCallback;
import com.lanritix.blepen.log.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WriteCodeDecoder {
    public final String TAG = WriteCodeDecoder.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile WriteCodeDecoder INSTANCE = null;
    public Application context;

    /**
     * Null until loaded, and getSupportedRectangles replaces null with an empty list. The setters
     * swap in the caller's list rather than copying it.
     */
    public List<PaperInfo> supportedRectangles;
    public AppExecutors appExecutors;
    /**
     * Set only by setCompanyInfo, and its key selects which saved resource is read or written, so
     * the saved-resource methods return null or do nothing until it is set.
     */
    public CompanyInfo companyInfo;

    public void init(Application context) {
        this.context = context;
        appExecutors = new AppExecutors();
        try {
            // If this setup throws, the exception is only printed, and every later key decryption
            // then fails, so checkValidateDate reports each key as expired.
            KeyUtil.getInstance().init("SECRET_KEY_PLACEHOLDER", "IV_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取本地已经保存的点阵资源
    public List<PaperInfo> getSavedPaperResource() {
        if (companyInfo == null) return null;
        try {
            // Any storage or parse failure is swallowed here, so callers see null for both
            // "nothing saved" and "read failed".
            return BleHCUtil.getPaperResource(context, companyInfo.getKey());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //获取本地已经保存的公司数据
    public List<PaperInfo> getSavedPaperResource(CompanyInfo companyInfo) {
        if (companyInfo==null)return null;
        return getSavedPaperResource(companyInfo.getKey());

    }

    //获取本地已经保存的公司数据
    public List<PaperInfo> getSavedPaperResource(String companyKey) {
        return BleHCUtil.getPaperResource(context, companyKey);
    }

    //保存点阵资源到本地
    public void savePaperResource(List<PaperInfo> paperInfos) {
        // Writes nothing without a company, so resources set before setCompanyInfo stay in memory
        // only.
        if (companyInfo == null || paperInfos == null) return;
        BleHCUtil.savePaperResource(context, paperInfos, companyInfo.getKey());
    }

    //按本地纸张规格将点位转换为纸面坐标
    public static PaperXYInfo localDecoder(PointInfo data) {
        try {
            PaperSpec paperSpec = new PaperSpec(data.getPage());
            PaperXYInfo paperXYInfo = paperSpec.getPaperXYInfo(data);
            // The divide and real-page data from PaperSpec overwrite the paper info returned for
            // this point, so the result carries the spec's size and page rather than the point's
            // raw page.
            paperXYInfo.getPaperInfo().setWidth(paperSpec.getPaperDivide().getWidth());
            paperXYInfo.getPaperInfo().setHeight(paperSpec.getPaperDivide().getHeight());
            paperXYInfo.getPaperInfo().setPaperNum(paperSpec.getRealPage().getPage());
            return paperXYInfo;
        } catch (UnSupportedPaperSpecException e) {
            // An unsupported page is reported through the logger and the BLE data callback and
            // never thrown, so the caller only gets null.
            if (BleConfig.isLogDebug)LogUtils.getInstance().addLogError(e.getMessage());
            if (HcBle.getInstance().getOnGetBleDataCallBack() != null){
                HcBle.getInstance().getOnGetBleDataCallBack().onExceptionEvent(e);
            }
        }
        return null;
    }

    //将点阵页码与坐标转换为纸面坐标
    public PaperXYInfo decode(PointInfo data) {
        double x = data.getX();
        double y = data.getY();
        int page = data.getPage();
        // Only regions whose paper number equals the point's page are tried, in list order, and
        // the first region whose index range contains the point wins.
        List<PaperInfo> rectangles = getRectanglesByPage(page);
        PaperXYInfo paperXYInfo = null;
        for (int i = 0; i < rectangles.size(); i++) {
            PaperInfo paperInfo = rectangles.get(i);
            // A cell is 32 dots, so x = 100 gives ceil(100 / 32) = 4. x = 0 gives cell 0.
            double currentUnitX = Math.ceil(x / 32.0);  //计算点阵单元序号
            double currentUnitY = Math.ceil(y / 32.0);
            WriteCodeSpec writeCodeSpec = new WriteCodeSpec(paperInfo.getWidth(), paperInfo.getHeight());
            // Indexes the cell into the grid that WriteCodeSpec builds from this region's width
            // and height, and this index is compared with the region's begin and end page indexes.
            double calcuCount = writeCodeSpec.countIdx((float) currentUnitX, (float) currentUnitY);   //计算外接页面的编号
            if (paperInfo.getPageIdxBegin() <= calcuCount && paperInfo.getPageIdxEnd() >= calcuCount) {
                // Reduces the raw dot coordinate to an offset inside one page span of codeNumX
                // cells. For example, x = 64 with a span larger than 64 dots stays 64, which is 2
                // cells before scaling.
                final double xMod = x % (writeCodeSpec.getCodeNumX() * 32.0);
                final double yMod = y % (writeCodeSpec.getCodeNumY() * 32.0);
                // The cell offset is multiplied by a fixed factor and rounded half up to two
                // decimals. For example, 2 cells give 3.809999..., which rounds to 3.81.
                BigDecimal xBig = new BigDecimal(xMod / 32.0 * 1.9049999713897705);
                double bigX = xBig.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//对big类型的结果保留两位小数
                BigDecimal yBig = new BigDecimal(yMod / 32.0 * 1.9049999713897705);
                double bigY = yBig.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//对big类型的结果保留两位小数
                // An offset of exactly 0 means the point sits on a span boundary, so it is mapped
                // to the region's full width or height instead of 0.
                double dx = xMod == 0 ? paperInfo.getWidth() : bigX;
                double dy = yMod == 0 ? paperInfo.getHeight() : bigY;
                // Page numbering starts at the region's logicalStart. For example, index 7 in a
                // region beginning at 5 with logicalStart 1 gives page 3.
                int pageNum = (int) ((calcuCount - paperInfo.getPageIdxBegin()) + paperInfo.getLogicalStart());
                XYInfo xyInfo = new XYInfo((float) dx, (float) dy, (float) x, (float) y, pageNum, page,  data.getDotStatus(), data.getPressureValue(), data.getTime());
                paperXYInfo = new PaperXYInfo(paperInfo, xyInfo);
                break;  //到此结束循环，得到返回值
            }
        }
        // The local fallback runs only when no region matched. A matched region with an expired or
        // empty key produces a ValidateException event and null rather than a fallback.
        if (paperXYInfo == null) {
            paperXYInfo = localDecoder(data);
        } else {
            if (!checkValidateDate(paperXYInfo)){
                Exception e = new ValidateException();
                if (BleConfig.isLogDebug)LogUtils.getInstance().addLogError(e.getMessage());
                if (HcBle.getInstance().getOnGetBleDataCallBack() != null) {
                    HcBle.getInstance().getOnGetBleDataCallBack().onExceptionEvent(e);
                }
                paperXYInfo = null;
            }
        }
        return paperXYInfo;
    }

    //得到页面集合
    public List<PaperInfo> getRectanglesByPage(int page) {
        List<PaperInfo> rectangles = new ArrayList<>();
        // Reads the field directly without loading saved data, so before a load this returns an
        // empty list and decode goes straight to localDecoder.
        if (supportedRectangles == null) return rectangles;
        for (int i = 0; i < supportedRectangles.size(); i++) {
            PaperInfo paperInfo = supportedRectangles.get(i);
            final int paperNum = paperInfo.getPaperNum();
            if (paperNum == page) {
                rectangles.add(paperInfo);
            }
        }
        return rectangles;
    }

    //得到点阵规格
    public List<WriteCodeSpec> getSpecBypage(int page) {
        // Builds one spec per region on the page, in the same order and with the same match as
        // getRectanglesByPage.
        List<WriteCodeSpec> specs = new ArrayList<>();
        if (supportedRectangles == null) return specs;
        for (int i = 0; i < supportedRectangles.size(); i++) {
            PaperInfo paperInfo = supportedRectangles.get(i);
            final int paperNum = paperInfo.getPaperNum();
            if (paperNum == page) {
                WriteCodeSpec spec = new WriteCodeSpec(paperInfo.getWidth(), paperInfo.getHeight());
                specs.add(spec);
            }
        }
        return specs;
    }

    //得到页面总数
    public int getPageTotal(PaperInfo paperResource) {
        // A local paper counts only its own inclusive index range. For example, begin 5 and end 9
        // give 5 pages.
        if (paperResource.isLocalPaper()) {
            return paperResource.getPageIdxEnd() - paperResource.getPageIdxBegin() + 1;
        } else {
            return getPageTotal(paperResource.getUserAppliedPaperId());
        }
    }

    //得到页面总数
    public int getPageTotal(String paperId) {
        int sum = 0;
        // Sums the inclusive ranges of every region registered under the same applied paper id,
        // since one paper may be split across several regions.
        for (PaperInfo paperInfo : getSupportedRectangles()) {
            if (paperInfo.getUserAppliedPaperId().equals(paperId)) {
                sum += paperInfo.getPageIdxEnd() - paperInfo.getPageIdxBegin() + 1;
            }
        }
        // Only when no region matched, the built-in notebook specs are searched, and their ids are
        // compared after MD5 hashing.
        if (sum == 0) {//在内置笔记本规格中查找
            for (NoteBookSpec noteBookSpec : NoteBookSpec.supportedNote) {
                if (paperId.equals(BleHCUtil.MD5(noteBookSpec.getId()))) {
                    sum = (noteBookSpec.getEndPage() - noteBookSpec.getStartPage()) + 1;
                    break;
                }
            }
        }
        return sum;
    }

    //得到公司信息
    public CompanyInfo getCompanyInfo(){
        return companyInfo;
    }

    //得到点阵资源
    public List<PaperInfo> getSupportedRectangles() {
        // Called for its side effect of loading the saved resource when the list is empty.
        noPaperResource();
        if (supportedRectangles == null) {
            supportedRectangles = new ArrayList<>();
        }
        return supportedRectangles;
    }

    //是否没有点阵资源
    public boolean noPaperResource() {
        if (supportedRectangles == null || supportedRectangles.size() == 0) {
            // The result can be null when no company is set or the read fails, which the return
            // line below treats as empty.
            supportedRectangles = getSavedPaperResource();
        }
        return supportedRectangles == null || supportedRectangles.size() == 0;
    }

    //设置点阵资源并保存到本地
    public void setSupportedRectangles(List<PaperInfo> paperInfos) {
        supportedRectangles = paperInfos;
        // Marks the current resource as not local in HcBle before persisting it under the current
        // company key.
        HcBle.getInstance().setlocalPaperResource(false);
        savePaperResource(paperInfos);
    }

    //使用公司信息对应的本地保存资源
    public void setSupportedRectangles(CompanyInfo companyInfo) {
        try {
            // Replaces the list without saving it and without the HcBle flag change done by the
            // list overload. A null company leaves the field null.
            this.supportedRectangles = getSavedPaperResource(companyInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取本地数据
    public void useSavedPaperResource() {
        BleHCUtil.logw("use saves paper resource");
        // Routes the saved list back through the saving setter, so it is written again and the
        // local-resource flag is cleared.
        setSupportedRectangles(getSavedPaperResource());
    }

    //检测点阵资源是否已经过期
    public boolean hasInvalidPaperResource() {
        // Returns true when nothing is loaded, and otherwise as soon as any region's key fails the
        // expiry check.
        if (noPaperResource()) {
            return true;
        }
        for (PaperInfo spec : supportedRectangles) {
            if (!checkValidateDate(spec.getKey())) {
                return true;
            }
        }
        return false;
    }

    //检測Key的过期性
    private boolean checkValidateDate(PaperXYInfo paperXYInfo) {
        // A missing result counts as expired.
        if (paperXYInfo == null) return false;
        return checkValidateDate(paperXYInfo.getPaperInfo().getKey());
    }

    //检測Key的过期性
    private boolean checkValidateDate(String key) {
        if (TextUtils.isEmpty(key)) return false;
        try {
            // The decrypted key must be a decimal millisecond timestamp. Decryption errors,
            // non-numeric text and empty keys all count as expired.
            String validMillis = new String(KeyUtil.getInstance().decrypt(key), "UTF-8");
            // Valid only while the stored time is strictly after the current wall-clock time.
            if (Long.parseLong(validMillis) > System.currentTimeMillis()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    //获取api，设置公司信息
    public void setCompanyInfo(String companyName,String securityKey, RegisterCallback onRegisterCallback) {
        // The new company replaces the old one before the request, so save and load calls during
        // the request already use the new key.
        companyInfo = new CompanyInfo(companyName,securityKey);

        // The network check only decides which path runs, and both paths report through the same
        // start, complete and error callbacks.
        if (NetworkUtils.getInstance().isConnected(context)) {
            NetworkUtils.getInstance().requestHttp("https://backstage.example/roses-write-code/WcRectangleUsed/OpenSource/list", companyInfo.requestParam, new NetworkUtils.OnResponseCallback() {
                @Override
                public void onRequest() {
                    BleHCUtil.log("HcBleLog", "register start");
                    if (onRegisterCallback == null) return;
                    onRegisterCallback.onStart();
                }

                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("message");
                        // Only code 200 installs and saves the parsed data. Other codes keep
                        // whatever list was loaded before and report the server message as a
                        // NetRequestException.
                        if (code == 200) {
                            List<PaperInfo> paperResource = BleHCUtil.parsePaperData(jsonObject.getString("data"));
                            setSupportedRectangles(paperResource);
                            BleHCUtil.log("HcBleLog", "register complete");
                            if (onRegisterCallback == null) return;
                            onRegisterCallback.onComplete();
                        } else {
                            BleHCUtil.loge("register error:" + message);
                            if (onRegisterCallback == null) return;
                            onRegisterCallback.onError(new NetRequestException(message));
                        }
                    } catch (Exception e) {
                        // Parse failures, including a missing code, message or data field, are
                        // reported as errors without falling back to the saved resource.
                        if (onRegisterCallback != null) onRegisterCallback.onError(e);
                        BleHCUtil.loge("register error:" + e.getMessage());
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A transport failure loads the saved resource for the new company first, then
                    // reports the error, so decoding can still work offline.
                    useSavedPaperResource();
                    if (onRegisterCallback != null) onRegisterCallback.onError(e);
                    BleHCUtil.loge("register error:" + e.getMessage());

                }
            });
        } else {
            BleHCUtil.logw("Network not connected");
            // Offline, onStart and onComplete still fire as if registration ran, and onComplete
            // follows even when nothing was saved.
            if (onRegisterCallback != null) onRegisterCallback.onStart();
            try {
                useSavedPaperResource();
                if (onRegisterCallback != null) onRegisterCallback.onComplete();
            } catch (Exception e) {
                BleHCUtil.loge("register error:" + e.getMessage());
                if (onRegisterCallback == null) return;
                onRegisterCallback.onError(e);
            }
        }
    }

    public static WriteCodeDecoder getInstance() {
        // The unsynchronized check skips the lock once the instance exists, and the second check
        // inside the lock stops two threads from each creating one.
        if (INSTANCE == null) {
            synchronized (WriteCodeDecoder.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WriteCodeDecoder();
                }
            }
        }
        return INSTANCE;
    }
}

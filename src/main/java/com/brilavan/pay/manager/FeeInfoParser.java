/*
 * Loads a fee configuration XML and turns it into a list of FeeInfo entries plus a map of plain
 * tag-to-text values. It reads the file from the app's private files and falls back to the bundled
 * assets. load drives everything: readConfigFile supplies the text, the pull-parser loop fills
 * feeInfos and values, and the raw text is kept for getXmlText. The lookup methods only scan
 * feeInfos, so they find nothing until load has run. Each load appends to the same list and map
 * without clearing them, so two loads keep the entries of both files.
 */
package com.brilavan.pay.manager;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FeeInfoParser {
    /**
     * One entry built by load from the child elements of a feeinfo element. A child that is absent
     * leaves its field at the default: 0 for numbers and an empty string for code and desc.
     */
    public static class FeeInfo {
        int id;		//ID
        int price;	//价格
        String code = "";	//计费代码
        String desc = "";	//描述
        float giftCoinPercent;	//赠送比例

        public String getCode() {
            return this.code;
        }

        public String getDesc() {
            return desc;
        }

        public int getId() {
            return id;
        }

        public int getPrice() {
            return price;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setGiftCoinPercent(float giftCoinPercent) {
            this.giftCoinPercent = giftCoinPercent;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }

    /**
     * Holds the trimmed text of elements other than data and feeinfo whose next event is text,
     * keyed by tag name. A repeated tag keeps only its last value.
     */
    HashMap<String, String> values = new HashMap<String, String>();
    /**
     * Entries are kept in document order, and a feeinfo element is added only if at least one of
     * its children had text.
     */
    List<FeeInfo> feeInfos = new ArrayList<FeeInfo>();

    /**
     * Returns the whole file as a string, or null when neither the private file nor the asset
     * could be opened or read.
     */
    private String readConfigFile(Context context, String filePath) {
        String content = null;
        try {
            FileInputStream fis = context.openFileInput(filePath);
            // The buffer is sized from available() and filled by a single read call.
            int length = fis.available();

            byte[] buffer = new byte[length];
            fis.read(buffer);
            fis.close();
            // The bytes are decoded with the platform default charset.
            content = new String(buffer);
        } catch (IOException e) {
            try {
                InputStream in = context.getAssets().open(filePath);
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                in.close();
                content = new String(buffer);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Raw text of the last file that was read; it stays null if no load found a file.
     */
    String xmlText = null;

    public String getXmlText() {
        return xmlText;
    }

    /**
     * Linear scan that returns the first entry with the id, or null; null elements are skipped.
     */
    public FeeInfo findById(int id) {
        Iterator<FeeInfo> it = feeInfos.iterator();
        while (it.hasNext()) {
            FeeInfo feeInfo = it.next();
            if (feeInfo != null && feeInfo.getId() == id) {
                return feeInfo;
            }
        }
        return null;
    }

    public FeeInfo findByIdAndPrice(int id, int price) {
        Iterator<FeeInfo> it = feeInfos.iterator();
        while (it.hasNext()) {
            FeeInfo feeInfo = it.next();
            if (feeInfo != null && feeInfo.getId() == id && feeInfo.getPrice() == price) {
                return feeInfo;
            }
        }
        return null;
    }

    public List<FeeInfo> getFeeInfos() {
        return feeInfos;
    }

    /**
     * Returns null, not an empty list, when no entry matches.
     */
    public List<FeeInfo> findAllById(int id) {
        List<FeeInfo> results = null;
        Iterator<FeeInfo> it = feeInfos.iterator();
        while (it.hasNext()) {
            FeeInfo feeInfo = it.next();
            if (feeInfo != null && feeInfo.getId() == id) {
                if (results == null) {
                    results = new ArrayList<FeeInfo>();
                }
                results.add(feeInfo);
            }
        }

        return results;
    }

    public int getFeeInfoCount() {
        return feeInfos.size();
    }

    /**
     * Errors are not thrown. Any exception, such as a number that Integer.parseInt rejects, stops
     * parsing and is only logged, and entries added before it stay in feeInfos.
     */
    public void load(Context context, String fileName) {
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            String xmlContent = readConfigFile(context, fileName);
            if (xmlContent == null)
                return;
            xmlText = xmlContent;
            xmlParser.setInput(new StringReader(xmlContent));
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                if (evtType == XmlPullParser.START_TAG) {
                    String tag = xmlParser.getName();
                    // The parser is advanced right after reading the tag name, so evtType holds
                    // the following event; the continue below relies on this to skip the outer
                    // next().
                    evtType = xmlParser.next();
                    // The data element only acts as a container, so stepping into it lets its
                    // children be handled as top-level tags.
                    if (!"data".equals(tag)) {
                        if ("feeinfo".equals(tag)) {
                            FeeInfo feeInfo = null;
                            String propertyText = null;
                            String propertyName = null;
                            // Consumes events up to the feeinfo end tag, so the outer loop resumes
                            // after the entry.
                            while (evtType != XmlPullParser.END_DOCUMENT) {

                                if (evtType == XmlPullParser.START_TAG) {
                                    propertyName = xmlParser.getName();
                                    // Only a child whose next event is text sets a field, and the
                                    // bottom next() then moves on to that child's end tag. For
                                    // example, <price> 30 </price> is trimmed to "30" and sets
                                    // price to 30.
                                    if (xmlParser.next() == XmlPullParser.TEXT) {
                                        propertyText = xmlParser.getText();
                                        if (propertyText != null) {
                                            propertyText = propertyText.trim();
                                            // The entry is created lazily, so a feeinfo element
                                            // with no text children adds nothing.
                                            if (feeInfo == null) {
                                                feeInfo = new FeeInfo();
                                            }
                                            // Property names are matched case-sensitively. An
                                            // unknown name is ignored, but by this point the entry
                                            // has already been created.
                                            if ("ID".equals(propertyName)) {
                                                feeInfo.setId(Integer.parseInt(propertyText));
                                            } else if ("price".equals(propertyName)) {
                                                feeInfo.setPrice(Integer.parseInt(propertyText));
                                            } else if ("code".equals(propertyName)) {
                                                feeInfo.setCode(propertyText);
                                            } else if ("desc".equals(propertyName)) {
                                                feeInfo.setDesc(propertyText);
                                            } else if ("giftCoinPercent".equals(propertyName)) {
                                                feeInfo.setGiftCoinPercent(Float.parseFloat(propertyText));
                                            }
                                        }
                                    }
                                } else if (evtType == XmlPullParser.END_TAG) {
                                    String endTag = xmlParser.getName();
                                    if ("feeinfo".equals(endTag)) {
                                        if (feeInfo != null) {
                                            feeInfos.add(feeInfo);
                                        }
                                        // Leaves evtType on the end tag; the outer loop sees that
                                        // it is not a start tag and advances past it.
                                        break;
                                    }
                                }

                                evtType = xmlParser.next();
                            }
                        } else if (evtType == XmlPullParser.TEXT) {
                            // A tag followed directly by a child start tag stores nothing, and the
                            // child is handled on the next pass.
                            String propertyText = xmlParser.getText();
                            if (propertyText != null) {
                                propertyText = propertyText.trim();
                                values.put(tag, propertyText);
                            }
                        }
                    }
                    // 当前事件已由next()取得，不再前进
                    continue;
                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            Log.e("orion", e.toString());
        }
    }
}

/*
 * Supplies random demo values. Each getter ignores the fields and returns a fresh random value,
 * most of them an entry picked from a fixed array, so repeated calls can differ. The index
 * (int)(Math.random()*length) always falls in 0..length-1 because Math.random is below 1.0.
 */
package com.lorrenia.hzy.rongyun;

import java.util.ArrayList;
import java.util.List;

/**
 * 随机生成演示用户数据
 */
public class UserRandom {
    /**
     * Written by the setters but read by no getter; the getters pick from the arrays instead.
     */
    private String name;
    private String headerImg;
    private String company;
    public String getHeaderImg() {
        // With five URLs, Math.random()*5 spans 0 to just under 5, so the index is 0 to 4.
        return imgs[(int) (Math.random() * imgs.length)];
    }
    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }
    public String getCommpany() {
        return companys[(int) (Math.random() * companys.length)];
    }
    public void setCommpany(String commpany) {
        this.company = commpany;
    }
    private String[] names = {"李明", "王芳", "赵强", "陈静", "刘洋", "周磊"};
    private String[] imgs = {"http://img3.imgtn.bdimg.com/it/u=989292742,3949784379&fm=27&gp=0.jpg",
            "http://img3.imgtn.bdimg.com/it/u=960937212,2688081177&fm=27&gp=0.jpg",
            "http://img2.imgtn.bdimg.com/it/u=2927230059,412758809&fm=27&gp=0.jpg",
            "http://img4.imgtn.bdimg.com/it/u=3519339699,2288505683&fm=27&gp=0.jpg",
            "http://img1.imgtn.bdimg.com/it/u=541522458,1958656201&fm=27&gp=0.jpg"};
    /**
     * Eight entries, drawn by getCommpany.
     */
    private String [] companys = {
            "青松贸易有限公司",
            "远山机械有限公司",
            "晨光电子有限公司",
            "长风物流有限公司",
            "绿水食品有限公司",
            "星河纺织有限公司",
            "明月建材有限公司",
            "海岳(商贸)公司"};
    public String getName() {
        return names[(int) (Math.random() * names.length)];
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Whole number from 0 to 99 inclusive.
     */
    public int getIntRandom() {
        return (int) (Math.random() * 100);
    }

    /**
     * Package-private, unlike the name and image arrays, so code in the same package can read it.
     */
    String[] comments = {
            "人情味丢失了啦！人情味变了",
            "希望在家庭教育及社会教育方面下功夫啊",
            "真正打造成文明、和谐的社会",
            "发展经济是皮人民的利益是骨当人民受伤时经济的大厦就是塌方时",
            "你是不是忘了那句最近的名言：身败名裂，家破人亡 ？？",
            "按照丛林法则，和平就是战争的最终结果，要和平，先要有实力，实力是和平的保证。"
    };
    public String getContent() {
        return comments[(int) (Math.random() * comments.length)];
    }
    /**
     * Pool for getImgs; its length bounds the random index.
     */
    String[] cimgs = {"http://img03.sogoucdn.com/app/a/100520093/34f7c2b3bb47aa5c-4bbd053083d56b2e-03a2fdb737b71f8d18cb1a773ece9acd.jpg",
            "http://img04.sogoucdn.com/app/a/100520093/ab84179d815c80d4-309c93e6e70dc7a0-79b43145840dce87f6d28f9c18289ce9.jpg",
            "http://pic61.nipic.com/file/20150303/7487939_232214745000_2.jpg",
            "http://pic.qiantucdn.com/58pic/13/71/35/24k58PICSiB_1024.jpg",
            "http://img2.niutuku.com/desk/1208/1645/ntk-1645-45465.jpg",
            "http://pic.58pic.com/58pic/13/77/57/38M58PICufF_1024.jpg",
            "http://img02.tooopen.com/images/20140211/sy_55012821684.jpg",
            "http://pic.58pic.com/58pic/11/83/15/95958PICy2B.jpg",
            "http://pic45.nipic.com/20140804/19353073_174633720585_2.jpg",
            "http://pic1.win4000.com/wallpaper/8/5983dd30e103c.jpg",
            "http://pic41.nipic.com/20140509/6608733_105700822002_2.jpg",
            "http://tupian.qqjay.com/u/2015/1026/37_214556_1.jpg",
            "http://www.51pic.net/uploads/allimg/160722/1-160H2231R3.jpg",
            "http://img.kutoo8.com/upload/thumb/393176/5a2df3f9f0789c4f5010644d84f3db3c_960x540.jpg",
            "http://tupian.qqjay.com/u/2016/0709/1_162222_2.jpg"
    };
    public List<String> getImgs() {
        List<String > list = new ArrayList<>();
        // Picks a count from 1 to 8, then draws each image independently, so the list may repeat
        // entries.
        int i = (int) (Math.random() * 8) +1;
         for (int j = 0; j < i; j++) {
             list.add(cimgs[(int) (Math.random() * cimgs.length)]);
         }
        return list;
    }
}

/*
 * Describes a kind of document the scanner can capture: a display name, a layout code, a physical
 * width and height, and, for the main entries, a drawable icon. Two static factories build the
 * catalogues. One is a short main list that ends with an ADD placeholder. The other is a longer
 * list of further document types. Each call allocates a new list and new objects, so a caller may
 * edit what it gets back without affecting later calls.
 */
package com.lanlevio.tools.scanner.model;

import com.lanlevio.tools.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All fields are public and mutable. Implementing Serializable lets a whole instance, or a list of
 * them, be written with Java serialization.
 */
public class IdInfo implements Serializable {
    /**
     * These are distinct codes from -1 to 3 for the type field. ADD marks a placeholder entry
     * rather than a page layout; the last item of initMainIds uses it.
     */
    public static final int NONE_TYPE = -1;
    public static final int SINGLE_TYPE = 0;
    public static final int DOUBLE_V_TYPE = 1;
    public static final int DOUBLE_H_TYPE = 2;
    public static final int ADD = 3;
    /**
     * The sizes match millimetres for the standard formats listed. For example, the A4 entry is
     * 210 by 297 and the first card is 85.6 by 54. Width is not always the longer side: most
     * certificate entries are 176 by 250.
     */
    public double width, height;
    public String name;
    /**
     * Besides the three layouts noted, type can also hold ADD (3), as the last main entry does.
     */
    public int type;//0=单拼，1=上下拼，2=左右拼
    /**
     * Holds a drawable resource id from R. Only the five-argument constructor sets it, so every
     * entry from initOtherIds keeps the default 0.
     */
    public int img;

    /**
     * Leaves img at its default 0, so an entry built this way carries no icon.
     */
    public IdInfo(String name, int type, double width, double height) {
        this.name = name;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    /**
     * initMainIds uses this form so that each main entry gets an icon.
     */
    public IdInfo(String name, int type, double width, double height, int img) {
        this.name = name;
        this.type = type;
        this.width = width;
        this.height = height;
        this.img = img;
    }


    /**
     * Builds the nine main entries in display order. The last entry has type ADD, the add icon,
     * and A4 dimensions, so code that reads sizes from every entry will also size this placeholder
     * as 210 by 297. Some icons are shared: the fourth and fifth entries both use id4, and the
     * first and sixth both use id1.
     */
    public static List<IdInfo> initMainIds() {
        List<IdInfo> infos = new ArrayList<>();
        infos.add(new IdInfo("身份证", SINGLE_TYPE, 85.6, 54, R.drawable.id1));
        infos.add(new IdInfo("银行卡", SINGLE_TYPE, 85.6, 53.98, R.drawable.id2));
        infos.add(new IdInfo("户口簿", DOUBLE_V_TYPE, 143, 105, R.drawable.id3));
        infos.add(new IdInfo("驾驶证", DOUBLE_H_TYPE, 95, 66, R.drawable.id4));
        infos.add(new IdInfo("行驶证", DOUBLE_H_TYPE, 95, 66, R.drawable.id4));
        infos.add(new IdInfo("护照", DOUBLE_V_TYPE, 125, 88, R.drawable.id1));
        infos.add(new IdInfo("房产证", SINGLE_TYPE, 333, 239, R.drawable.id6));
        infos.add(new IdInfo("营业执照", SINGLE_TYPE, 210, 297, R.drawable.id7));
        infos.add(new IdInfo("更多", ADD, 210, 297, R.drawable.id_add));
        return infos;
    }

    /**
     * Builds the secondary catalogue of 93 entries in insertion order, none of them with an icon.
     * Only SINGLE_TYPE, DOUBLE_H_TYPE and DOUBLE_V_TYPE appear here. Of the 74 entries sized 176
     * by 250, all but one use DOUBLE_H_TYPE.
     */
    public static List<IdInfo> initOtherIds() {
        List<IdInfo> infos = new ArrayList<>();
        infos.add(new IdInfo("居住证", SINGLE_TYPE, 85.6, 53.98));
        infos.add(new IdInfo("结婚证", DOUBLE_H_TYPE, 188, 128));
        infos.add(new IdInfo("离婚证", DOUBLE_H_TYPE, 188, 128));
        infos.add(new IdInfo("社保卡", SINGLE_TYPE, 85.6, 53.98));
        infos.add(new IdInfo("市民卡", SINGLE_TYPE, 85.6, 53.98));
        infos.add(new IdInfo("军官证", SINGLE_TYPE, 150, 110));
        infos.add(new IdInfo("残疾人证", SINGLE_TYPE, 150, 103));
        infos.add(new IdInfo("存折", DOUBLE_V_TYPE, 110, 70));
        infos.add(new IdInfo("医保卡", SINGLE_TYPE, 85.6, 53.98));
        infos.add(new IdInfo("病历本", DOUBLE_V_TYPE, 210, 168.5));
        infos.add(new IdInfo("港澳台通行证", SINGLE_TYPE, 85.6, 53.98));
        infos.add(new IdInfo("本科毕业证", SINGLE_TYPE, 235, 165));
        infos.add(new IdInfo("学位证", SINGLE_TYPE, 210, 297));
        infos.add(new IdInfo("四六级证书", SINGLE_TYPE, 203, 133));
        infos.add(new IdInfo("计算机等级证书", SINGLE_TYPE, 255, 183));
        infos.add(new IdInfo("出生证明（新版）", SINGLE_TYPE, 210, 297));
        infos.add(new IdInfo("出生证明", SINGLE_TYPE, 308, 130));
        // Here a portrait size, 110 wide by 155 high, is paired with the left-right layout, so
        // type does not follow from the width and height.
        infos.add(new IdInfo("预防接种证", DOUBLE_H_TYPE, 110, 155));
        infos.add(new IdInfo("教师资格证", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("导游证", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("医师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册消防工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("法律职业资格", DOUBLE_H_TYPE, 176, 250));
        // This entry has the common certificate size but is the only 176 by 250 entry with
        // SINGLE_TYPE.
        infos.add(new IdInfo("律师执业资格证", SINGLE_TYPE, 176, 250));
        infos.add(new IdInfo("中国委托公证人资格（香港、澳门）", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册会计师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("民用核安全设备无损检验人员资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("民用核设施操纵人员资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册核安全工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册建筑师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("监理工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("房地产估价师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("造价工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册城乡规划师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("建造师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册结构工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册土木工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册化工工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册电气工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册公用设备工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册环保工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册石油天然气工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册冶金工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册采矿/矿物工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册机械工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册验船师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("船员资格（含船员、渔业船员）", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("执业兽医", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("乡村兽医", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("拍卖师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("演出经纪人员资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("乡村医生", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("人体器官移植医师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("护士执业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("母婴保健技术服务人员资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("出入境检疫处理人员资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册设备监理师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册计量师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("广播电视播音员、主持人资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("新闻记者职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册安全工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("执业药师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("专利代理人", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("注册测绘师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("空勤人员、地面人员", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("民用航空器相关证件", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("航空安全员", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("民用航空电信人员、航行情报人员、气象人员", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("特种设备检验、检测人员资格认定", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("工程咨询（投资）专业技术人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("通信专业技术人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("计算机技术与软件专业技术资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("社会工作者职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("会计专业技术资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("资产评估师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("经济专业技术资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("土地登记代理专业人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("环境影响评价工程师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("房地产经纪专业人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("机动车检测维修专业技术人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("公路水运工程试验检测专业技术人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("水利工程质量检测员资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("卫生专业技术资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("审计专业技术资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("税务师", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("认证人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("出版专业技术人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("统计专业技术资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("银行业专业人员职业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("证券期货业从业人员资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("文物保护工程从业资格", DOUBLE_H_TYPE, 176, 250));
        infos.add(new IdInfo("翻译专业资格", DOUBLE_H_TYPE, 176, 250));
        // This generic A4 entry closes the list and has the same 210 by 297 size as the ADD
        // placeholder in the main list.
        infos.add(new IdInfo("A4", SINGLE_TYPE, 210, 297));
        return infos;
    }
}

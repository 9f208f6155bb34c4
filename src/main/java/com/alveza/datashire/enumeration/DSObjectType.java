/*
 * Assigns integer codes to the kinds of objects the program handles: squid node kinds below 1000,
 * and entity kinds from 1001 up. valueOf(int) resolves a code through a shared code-to-constant
 * map built on first use and throws EnumException when nothing matches. parse(int) scans every
 * constant and returns null instead. getClassForType turns a resolved constant into its entity
 * class for the nine kinds it maps, and two parallel arrays pair selected entity codes with
 * display names by index.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.ThirdPartyParams;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.utility.EnumException;
import com.alveza.datashire.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum DSObjectType {
    /**
     * -1 lies outside both code ranges. Codes are not contiguous: 16, 18, 19, 49 and 50 belong to
     * no constant, so valueOf(16) throws and parse(16) returns null.
     */
    UNKNOWN(-1),
    /* = squids =====*/
    DBSOURCE(0),
    DBDESTINATION(1), /*目标 */
    EXTRACT(2),
    STAGE(3),
    DIMENSION(4),
    FACT(5),
    REPORT(6),
    DOC_EXTRACT(7),
    XML_EXTRACT(8),
    WEBLOGEXTRACT(9),
    WEBEXTRACT(10),
    WEIBOEXTRACT(11),
    FILEFOLDER(12),
    FTP(13),
    HDFS(14),
    WEB(15),
    WEIBO(17),
    EXCEPTION(20),
    /* 数据挖掘算法 */
    LOGREG(21),  //逻辑回归
    NAIVEBAYES(22),
    SVM(23),
    KMEANS(24),
    ALS(25),
    LINEREG(26),
    RIDGEREG(27),
    QUANTIFY(28),
    DISCRETIZE(29),
    DECISIONTREE(30),
    GISMAP(31),

    HTTP(32),
    WEBSERVICE(33),
    HTTPEXTRACT(34),
    WEBSERVICEEXTRACT(35),
    DESTWS(36),

    ANNOTATION(37),
    MONGODB(38),
    MONGODBEXTRACT(39),
    DESTES(40),
    KAFKA(41),
    KAFKAEXTRACT(42),
    HBASE(43),
    HBASEEXTRACT(44),
    STREAM_STAGE(45),
    DEST_HDFS(46),
    DEST_IMPALA(47),
    ASSOCIATION_RULES(48),// 关联规则
    SOURCECLOUDFILE(51),  //^异构数据源^
    CLOUDDB(52),
    DESTCLOUDFILE(53),    //^异构目标^
    GROUPTAGGING(54),
    HIVE(55),
    HIVEEXTRACT(56),
    CASSANDRA(57),
    CASSANDRA_EXTRACT(58),
    USERDEFINED(59),   // 用户自定义

    DEST_HIVE(60),
    STATISTICS(61),
    DEST_CASSANDRA(62),

    LASSO(63),//lasso回归
    RANDOMFORESTCLASSIFIER(64),//RANDOM_FOREST_CLASSIFIER 随机森林分类
    RANDOMFORESTREGRESSION(65),//RANDOM_FOREST_REGRESSION 随机森林回归
    MULTILAYERPERCEPERONCLASSIFIER(66),//MULTILAYER_PERCEPERON_CLASSIFIER 多层神经网络分类
    /**
     * PLS (68) is declared before NORMALIZER (67), so the order of values() and ordinal() does not
     * follow code order; lookups here go by code and are unaffected.
     */
    PLS(68),//PLS 偏最小二乘回归
    NORMALIZER(67),//NORMALIZER 归一化 

    DATAVIEW(69), //数字报表
    COEFFICIENT(70),   //^相关度^
    DECISIONTREEREGRESSION(71), //^决策树回归^
    DECISIONTREECLASSIFICATION(72),//^决策树分类^
    TRAININGDBSQUID(73),
    TRAINNINGFILESQUID(74),//^分隔符-适用于数据挖掘^
    BISECTINGKMEANSSQUID(75),//^平分K均线^
    SAMPLINGSQUID(76),//^采样^
    PIVOTSQUID(77),//^行转列^

    /* entity */
    USER(1001),
    REPOSITORY(1002),
    PROJECT(1003),
    SQUID_FLOW(1004),
    TRANSFORMATION(1005),
    COLUMN(1006),
    SQUIDLINK(1007),
    TRANSFORMATIONLINK(1008),
    TRANSFORMATIONINPUTS(1015),
    TEAM(1023), SQUIDJOIN(1024), ROLE(1025), GROUP(1026), PRIVILEGE(1027), COLUMNGROUP(1028),
    COLUMNREFERENCE(1029), METADATA(1031), TEMPLATE(1032),
    WEIBO_ERROR(1033),
    WEIBO_USER(1034),
    WEIBO_LIST(1035),
    BROWSE(1036),
    LOCALFILE(1037),
    SQUID(1041), /* 组件的"节点" */
    DATAMINING(1052),
    SQUIDINDEXS(1053),
    RUNSQUIDFLOW(1054),
    JOBSCHEDULE(1055),
    JOBHISTORY(1056),
    WEBURL(1066),
    SOURCETABLE(1067),
    VARIABLE(1068),
    THIRDPARTYPARAMS(1069),
    LINCENSE(1070),
    DATASQUIDBASEMODEL(1071);

    /**
     * Enum constants are initialized before static fields, so value() is ready here. Entry i
     * matches entry i of Entity_Type_Name; for example, index 5 pairs 1041 with SQUID's name.
     */
    public static final int Entity_Type_ID[] = {
            USER.value(),
            TEAM.value(),
            GROUP.value(),
            ROLE.value(),
            REPOSITORY.value(),
            SQUID.value(),
            PROJECT.value(),
    };
    /**
     * Each name is the constant name lowercased and then passed to StringUtils.capitalize, e.g.
     * "repository" for REPOSITORY. Reordering one array without the other breaks the index
     * pairing.
     */
    public static final String Entity_Type_Name[] = {
            StringUtils.capitalize(USER.name().toLowerCase()),
            StringUtils.capitalize(TEAM.name().toLowerCase()),
            StringUtils.capitalize(GROUP.name().toLowerCase()),
            StringUtils.capitalize(ROLE.name().toLowerCase()),
            StringUtils.capitalize(REPOSITORY.name().toLowerCase()),
            StringUtils.capitalize(SQUID.name().toLowerCase()),
            StringUtils.capitalize(PROJECT.name().toLowerCase())
    };

    private int _value;

    /**
     * Stays null until the first valueOf(int) call fills it; all later calls share it, and
     * parse(int) never uses it.
     */
    private static Map<Integer, DSObjectType> map;

    DSObjectType(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * parse integer to enum type
     *
     * @param value
     * @return
     * @throws EnumException if no type has this value
     */
    public static DSObjectType valueOf(int value) throws EnumException {
        DSObjectType type = null;
        // Built once from values(); each later lookup is a hash get, so valueOf(1041) returns
        // SQUID.
        if (map == null) {
            map = new HashMap<Integer, DSObjectType>();
            DSObjectType[] types = DSObjectType.values();
            for (DSObjectType tmp : types) {
                map.put(tmp.value(), tmp);
            }
        }
        type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    /**
     * Gives the same result as valueOf(int) for known codes, but returns null instead of throwing
     * for unknown ones, and rescans all constants on every call.
     */
    public static DSObjectType parse(int t) {
        for (DSObjectType result : DSObjectType.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Matches the exact constant name, such as "SQUID_FLOW", not its code; an unknown name throws
     * IllegalArgumentException.
     */
    public static DSObjectType parse(String name) {
        return Enum.valueOf(DSObjectType.class, name);
    }

    /**
     * Returns the entity class for the given type, or null if none is mapped.
     *
     * @param result
     * @return
     */
    public static Class getClassForType(DSObjectType result) {
        // A null argument returns here, before the switch, which would throw NullPointerException
        // on a null enum.
        if (result == null) {
            return null;
        }
        Class c = null;
        switch (result) {
            case PROJECT:
                c = Project.class;
                break;
            case SQUID_FLOW:
                c = SquidFlow.class;
                break;
            case SQUID:
                c = Squid.class;
                break;
            case TRANSFORMATION:
                c = Transformation.class;
                break;
            case COLUMN:
                c = Column.class;
                break;
            case VARIABLE:
                c = DSVariable.class;
                break;
            case TRANSFORMATIONINPUTS:
                c = TransformationInputs.class;
                break;
            case SQUIDJOIN:
                c = SquidJoin.class;
                break;
            case THIRDPARTYPARAMS:
                c = ThirdPartyParams.class;
                break;
            // Kinds with no mapped class, such as USER or DBSOURCE, end here and return null.
            default:
                break;
        }
        return c;
    }
}

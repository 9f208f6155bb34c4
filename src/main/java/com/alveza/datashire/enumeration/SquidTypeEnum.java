/*
 * Assigns each squid kind a fixed integer code and turns codes back into constants, either
 * strictly through a lazily built code-to-constant map that throws EnumException or leniently by a
 * linear scan that returns null. Every classification helper takes a raw int, resolves it with
 * parse and switches on the result, so they all depend on that lookup and on the exact case lists
 * kept in each. classOfValue maps a code to the entity class that represents it, while the boolean
 * helpers sort codes into extract, public-space, local-valid, destination, source and data-mining
 * groups. Adding a constant means updating each switch that should recognise it.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.entity.AnnotationSquid;
import com.alveza.datashire.entity.CassandraConnectionSquid;
import com.alveza.datashire.entity.CassandraExtractSquid;
import com.alveza.datashire.entity.DBDestinationSquid;
import com.alveza.datashire.entity.DataMiningSquid;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.ExceptionSquid;
import com.alveza.datashire.entity.FileFolderSquid;
import com.alveza.datashire.entity.FtpSquid;
import com.alveza.datashire.entity.GISMapSquid;
import com.alveza.datashire.entity.GroupTaggingSquid;
import com.alveza.datashire.entity.HBaseConnectionSquid;
import com.alveza.datashire.entity.HBaseExtractSquid;
import com.alveza.datashire.entity.HdfsSquid;
import com.alveza.datashire.entity.HttpExtractSquid;
import com.alveza.datashire.entity.HttpSquid;
import com.alveza.datashire.entity.KafkaExtractSquid;
import com.alveza.datashire.entity.KafkaSquid;
import com.alveza.datashire.entity.NOSQLConnectionSquid;
import com.alveza.datashire.entity.ReportSquid;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.entity.StatisticsSquid;
import com.alveza.datashire.entity.StreamStageSquid;
import com.alveza.datashire.entity.SystemHiveConnectionSquid;
import com.alveza.datashire.entity.SystemHiveExtractSquid;
import com.alveza.datashire.entity.UserDefinedSquid;
import com.alveza.datashire.entity.WebSquid;
import com.alveza.datashire.entity.WebserviceExtractSquid;
import com.alveza.datashire.entity.WebserviceSquid;
import com.alveza.datashire.entity.WeiboSquid;
import com.alveza.datashire.entity.dest.DestCassandraSquid;
import com.alveza.datashire.entity.dest.DestESSquid;
import com.alveza.datashire.entity.dest.DestHDFSSquid;
import com.alveza.datashire.entity.dest.DestHiveSquid;
import com.alveza.datashire.entity.dest.DestImpalaSquid;
import com.alveza.datashire.entity.dest.DestWSSquid;
import com.alveza.datashire.server.model.PivotSquid;
import com.alveza.datashire.server.model.SamplingSquid;
import com.alveza.datashire.utility.EnumException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SquidTypeEnum {

    /**
     * Codes are not contiguous: -1 marks UNKNOWN, and 16, 18, 19, 49 and 50 belong to no constant,
     * so codes can't be treated as positions; valueOf(16) throws EnumException and parse(16)
     * returns null.
     */
    UNKNOWN(-1),
    DBSOURCE(0),
    DBDESTINATION(1),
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
    LOGREG(21), // LogisticRegression
    NAIVEBAYES(22),
    SVM(23),
    KMEANS(24),
    ALS(25),
    LINEREG(26),
    RIDGEREG(27),
    QUANTIFY(28),//量化
    DISCRETIZE(29),//离散化
    DECISIONTREE(30), //分类回归树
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
    ASSOCIATION_RULES(48),
    SOURCECLOUDFILE(51),// 数据空间文件
    CLOUDDB(52), //数据空间数据库
    DESTCLOUDFILE(53),// 数据空间文件目标
    GROUPTAGGING(54), //标注
    HIVE(55), //hive
	HIVEEXTRACT(56), //hive extract

    CASSANDRA(57), // cassandra
    CASSANDRA_EXTRACT(58), // cassandra extract

    USERDEFINED(59), // 自定义数据源

    DEST_HIVE(60),
    STATISTICS(61),// 统计
    DEST_CASSANDRA(62), // 目标为 cassandra

    LASSO(63),
    RANDOMFORESTCLASSIFIER(64),
    RANDOMFORESTREGRESSION(65),
    MULTILAYERPERCEPERONCLASSIFIER(66),
    NORMALIZER(67),
    PLS(68),
    DATAVIEW(69), //数据预览
    COEFFICIENT(70), // 相关系数
    DECISIONTREEREGRESSION(71), // 分类回归--决策树回归
    DECISIONTREECLASSIFICATION(72), // 分类回归--决策树分类

    TRAININGDBSQUID(73),
    TRAINNINGFILESQUID(74),

    BISECTINGKMEANSSQUID(75),

    SAMPLINGSQUID(76), // 抽样算子
    PIVOTSQUID(77); // 透视算子

    /**
     * Filled once, on the first valueOf(int) call, with every constant keyed by its code and
     * reused afterwards; the codes are distinct, so no entry overwrites another.
     */
    private static Map<Integer, SquidTypeEnum> map;

    /**
     * The code each constant carries, set once by the constructor; valueOf, parse and value() all
     * use it rather than ordinal().
     */
    private int _value;

    SquidTypeEnum(int value) {
        _value = value;
    }

    /**
     * Strict lookup: returns the constant whose code equals value, so 38 gives MONGODB, and throws
     * EnumException for a code no constant carries, such as 49. It overloads the name-based
     * valueOf(String) the compiler generates and doesn't replace it.
     */
    public static SquidTypeEnum valueOf(int value) throws EnumException {
        SquidTypeEnum type = null;
        if (map == null) {
            map = new HashMap<Integer, SquidTypeEnum>();
            for (SquidTypeEnum tmp : SquidTypeEnum.values()) {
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
     * Lenient lookup that scans all constants in declaration order and returns null instead of
     * throwing when no code matches. Every switch-based helper below calls this, so an unassigned
     * code such as 16 hands null to the switch, which throws NullPointerException before any case
     * is tested.
     */
    public static SquidTypeEnum parse(int t) {
        for (final SquidTypeEnum result : SquidTypeEnum.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * 根据squidType，返回squid的类型class
     * ！！！添加一个Squid，需要在此方法中添加相应类型的Squid返回
     *
     * @param t
     * @return
     */
    public static Class classOfValue(int t) {
        Class c = null;
        // The default branch is reached only by real constants that have no case here, namely
        // UNKNOWN, DATAVIEW and COEFFICIENT, and they get the base Squid class.
        switch (parse(t)) {
            case HTTP:
                c = HttpSquid.class;
                break;
            case WEBSERVICE:
                c = WebserviceSquid.class;
                break;
            case HTTPEXTRACT:
                c = HttpExtractSquid.class;
                break;
            case WEBSERVICEEXTRACT:
                c = WebserviceExtractSquid.class;
                break;
            // Ordinary, cloud and training database sources (0, 52, 73) all map to DbSquid, so the
            // returned class alone doesn't tell them apart.
            case DBSOURCE:
            case CLOUDDB:
            case TRAININGDBSQUID:
                c = DbSquid.class;
                break;
            case DBDESTINATION:
                c = DBDestinationSquid.class;
                break;
            case DOC_EXTRACT:
                c = DocExtractSquid.class;
                break;
            // These generic extraction codes, including MONGODBEXTRACT (39), share DataSquid,
            // while other extract codes such as KAFKAEXTRACT or HIVEEXTRACT have their own classes
            // below.
            case EXTRACT:
            case XML_EXTRACT:
            case WEBLOGEXTRACT:
            case WEBEXTRACT:
            case WEIBOEXTRACT:
            case MONGODBEXTRACT:
                c = DataSquid.class;
                break;
            case STAGE:
                c = StageSquid.class;
                break;
            case GROUPTAGGING:
                c = GroupTaggingSquid.class;
                break;
            case STREAM_STAGE:
                c = StreamStageSquid.class;
                break;
            case REPORT:
                c = ReportSquid.class;
                break;
            case GISMAP:
                c = GISMapSquid.class;
                break;
            case FILEFOLDER:
                c = FileFolderSquid.class;
                break;
            case FTP:
                c = FtpSquid.class;
                break;
            // HDFS, cloud file and training file sources (14, 51, 74) share HdfsSquid.
            case HDFS:
            case SOURCECLOUDFILE:
            case TRAINNINGFILESQUID:
                c = HdfsSquid.class;
                break;
            case WEB:
                c = WebSquid.class;
                break;
            case WEIBO:
                c = WeiboSquid.class;
                break;
            case EXCEPTION:
                c = ExceptionSquid.class;
                break;
            // All twenty model and transform codes in this group share DataMiningSquid; DATAVIEW
            // and COEFFICIENT, though isDataMingSquid counts them, are not listed here and fall to
            // the default.
            case LOGREG:
            case NAIVEBAYES:
            case SVM:
            case KMEANS:
            case ALS:
            case LINEREG:
            case RIDGEREG:
            case QUANTIFY:
            case DISCRETIZE:
            case DECISIONTREE:
            case ASSOCIATION_RULES:
            case LASSO:
            case RANDOMFORESTCLASSIFIER:
            case RANDOMFORESTREGRESSION:
            case MULTILAYERPERCEPERONCLASSIFIER:
            case PLS:
            case NORMALIZER:
            case DECISIONTREEREGRESSION:
            case DECISIONTREECLASSIFICATION:
            case BISECTINGKMEANSSQUID:
                c = DataMiningSquid.class;
                break;
            // DIMENSION and FACT are listed explicitly but receive the same base class that the
            // default returns.
            case DIMENSION:
            case FACT:
                c = Squid.class;
                break;
            case DESTWS:
                c = DestWSSquid.class;
                break;
            case ANNOTATION:
                c = AnnotationSquid.class;
                break;
            // The MONGODB code maps to the generic NoSQL connection class rather than a
            // Mongo-specific one.
            case MONGODB:
                c = NOSQLConnectionSquid.class;
                break;
            case DESTES:
                c = DestESSquid.class;
                break;
            // The HDFS target and the cloud file target (46, 53) share DestHDFSSquid.
            case DEST_HDFS:
            case DESTCLOUDFILE:
                c = DestHDFSSquid.class;
                break;
            case DEST_IMPALA:
                c = DestImpalaSquid.class;
                break;
            case KAFKA:
                c = KafkaSquid.class;
                break;
            case KAFKAEXTRACT:
                c = KafkaExtractSquid.class;
                break;
            case HBASE:
                c = HBaseConnectionSquid.class;
                break;
            case HBASEEXTRACT:
                c = HBaseExtractSquid.class;
                break;
            case HIVE:
                c = SystemHiveConnectionSquid.class;
                break;
            case HIVEEXTRACT:
                c = SystemHiveExtractSquid.class;
                break;
            case CASSANDRA:
                c = CassandraConnectionSquid.class;
                break;
            case CASSANDRA_EXTRACT:
                c = CassandraExtractSquid.class;
                break;
            case USERDEFINED:
                c = UserDefinedSquid.class;
                break;
            case DEST_HIVE:
                c = DestHiveSquid.class;
                break;
            case STATISTICS:
                c = StatisticsSquid.class;
                break;
            case DEST_CASSANDRA:
                c = DestCassandraSquid.class;
                break;
            case SAMPLINGSQUID:
                c = SamplingSquid.class;
                break;
            case PIVOTSQUID:
                c = PivotSquid.class;
                break;
            default:
                c = Squid.class;
        }

        return c;
    }

    /**
     * 判断是否是 抽取squid
     *
     * @param t
     * @return
     */
    public static boolean isExtractBySquidType(int t) {
        boolean flag = false;
        // Returns true only for the thirteen extract codes, the same set extractTypeList returns;
        // any other known code falls to the default and keeps false.
        switch (parse(t)) {
            case HTTPEXTRACT:
            case WEBSERVICEEXTRACT:
            case DOC_EXTRACT:
            case EXTRACT:
            case XML_EXTRACT:
            case WEBLOGEXTRACT:
            case WEBEXTRACT:
            case WEIBOEXTRACT:
            case MONGODBEXTRACT:
            case KAFKAEXTRACT:
            case HBASEEXTRACT:
            case HIVEEXTRACT:
            case CASSANDRA_EXTRACT:
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * 抽取类型list
     *
     * @return
     */
    public static List<Integer> extractTypeList() {
        // Builds a new mutable list on each call holding the same thirteen codes that
        // isExtractBySquidType accepts, in a different order, so adding an extract type means
        // updating both.
        List<Integer> list = new ArrayList<>();
        list.add(EXTRACT.value());
        list.add(XML_EXTRACT.value());
        list.add(WEBLOGEXTRACT.value());
        list.add(WEBEXTRACT.value());
        list.add(WEIBOEXTRACT.value());
        list.add(DOC_EXTRACT.value());
        list.add(HTTPEXTRACT.value());
        list.add(WEBSERVICEEXTRACT.value());
        list.add(MONGODBEXTRACT.value());
        list.add(KAFKAEXTRACT.value());
        list.add(HBASEEXTRACT.value());
        list.add(HIVEEXTRACT.value());
        list.add(CASSANDRA_EXTRACT.value());
        return list;
    }

    /**
     * 返回true 表示 公共空间的squid
     *
     * @param t
     * @return
     */
    public static boolean isPublicSpaceSquid(int t) {
        boolean flag = false;
        // Every case label falls through to the single flag = true, so the inline comments only
        // group the labels. The set holds the cloud and training sources, the table-level extracts
        // DOC_EXTRACT, EXTRACT, XML_EXTRACT and WEBLOGEXTRACT, STAGE, GROUPTAGGING, ANNOTATION and
        // sixteen model codes; an unlisted code such as DBSOURCE (0) returns false.
        switch (parse(t)) {
            // 数据空间数据库
            case CLOUDDB:
            case TRAININGDBSQUID:
                // 表数据抽取 squid
            case DOC_EXTRACT:
            case EXTRACT:
            case XML_EXTRACT:
            case WEBLOGEXTRACT:
                // stage squid
            case STAGE:
                // 标注squid
            case GROUPTAGGING:
                // 数据空间文件
            case SOURCECLOUDFILE:
            case TRAINNINGFILESQUID:
            case LOGREG:
            case NAIVEBAYES:
            case SVM:
            case KMEANS:
            case ALS:
            case LINEREG:
            case RIDGEREG:
            case QUANTIFY:
            case DISCRETIZE:
            case DECISIONTREE:
            case ASSOCIATION_RULES:
            case LASSO:
            case RANDOMFORESTCLASSIFIER:
            case RANDOMFORESTREGRESSION:
            case MULTILAYERPERCEPERONCLASSIFIER:
            case BISECTINGKMEANSSQUID:
            case ANNOTATION:
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * 判断squid 在私有空间是否有效
     *
     * @param t
     * @return
     */
    public static boolean isLocalSquidValid(int t) {
        // Starts from true, the reverse of the other helpers, so every known code counts as valid
        // unless the switch lists it.
        boolean flag = true;
        switch (parse(t)) {
            // The cloud and training sources and the cloud file target (52, 73, 51, 74, 53) return
            // false, so isLocalSquidValid(53) is false while isLocalSquidValid(46) is true.
            case CLOUDDB:
            case TRAININGDBSQUID:
            case SOURCECLOUDFILE:
            case TRAINNINGFILESQUID:
            case DESTCLOUDFILE:
                flag = false;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * 返回true 表示 squid 是目标
     * DESTES,
     * DEST_HDFS,
     * DESTCLOUDFILE
     *
     * @param t
     * @return
     */
    public static boolean isDestSquid(int t) {
        boolean flag = false;
        // Six codes count as targets here: 40, 46, 53, 47, 60 and 62. DBDESTINATION (1) and DESTWS
        // (36) are not among them and return false.
        switch (parse(t)) {
            case DESTES:
            case DEST_HDFS:
            case DESTCLOUDFILE:
            case DEST_IMPALA:
            case DEST_HIVE:
            case DEST_CASSANDRA:
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * 是否是 source 表或者库
     *
     * @param t
     * @return
     */
    public static boolean isDBSourceBySquidType(int t) {

        boolean flag = false;
        // True covers the eighteen connection-level codes listed: database, file, web, messaging
        // and NoSQL connections, the cloud and training sources, and DBDESTINATION (1). Extract,
        // stage and target codes return false.
        switch (parse(t)) {
            case HTTP:
            case WEBSERVICE:
            case DBSOURCE:
            case CLOUDDB:
            case TRAININGDBSQUID:
            case DBDESTINATION:
            case FILEFOLDER:
            case FTP:
            case HDFS:
            case SOURCECLOUDFILE:
            case TRAINNINGFILESQUID:
            case WEB:
            case WEIBO:
            case MONGODB:
            case KAFKA:
            case HBASE:
            case HIVE:
            case CASSANDRA:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * 是否是 DataMing
     *
     * @param t
     * @return
     */
    public static boolean isDataMingSquid(int t) {

        boolean flag = false;
        // Returns true for the twenty codes that classOfValue maps to DataMiningSquid, plus
        // DATAVIEW (69) and COEFFICIENT (70), which classOfValue leaves as the base Squid.
        switch (parse(t)) {
            case LOGREG:
            case NAIVEBAYES:
            case SVM:
            case KMEANS:
            case ALS:
            case LINEREG:
            case RIDGEREG:
            case QUANTIFY:
            case DISCRETIZE:
            case DECISIONTREE:
            case ASSOCIATION_RULES:
            case LASSO:
            case RANDOMFORESTCLASSIFIER:
            case RANDOMFORESTREGRESSION:
            case MULTILAYERPERCEPERONCLASSIFIER:
            case PLS:
            case NORMALIZER:
            case DECISIONTREEREGRESSION:
            case DECISIONTREECLASSIFICATION:
            case BISECTINGKMEANSSQUID:
            case DATAVIEW:
            case COEFFICIENT:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * Returns the code fixed in the constructor, not the declaration position, so WEIBO gives 17.
     */
    public int value() {
        return _value;
    }
}

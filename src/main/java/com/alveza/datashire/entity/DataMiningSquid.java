/*
 * Holds the tuning settings of a data-mining squid as one flat object. Each setting is a private
 * field tagged with a column mapping, with a plain getter and setter pair. The class-level mapping
 * points at table DS_SQUID keyed by ID. The constructor passes the SQUID object type to the
 * inherited setType before any other setter can run. No accessor reads another field or checks its
 * input, so calls may come in any order and every value is stored as given; most fields are
 * primitives starting at zero, while the String fields and the boxed minDivisibleClusterSize start
 * null.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * 数据挖掘Squid
 *
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc ="")
public class DataMiningSquid extends DataSquid {

	/**
	 * Share of rows used for training, per its description. It is kept as a raw double with no
	 * range check, so 0.7 and 70 are both stored unchanged; nothing here limits it to between 0
	 * and 1.
	 */
	@ColumnMpping(name = "training_percentage", desc = "训练集所占比例", nullable = true, precision = 1, type = 8, valueReg = "")
	private double training_percentage; // 训练集所占比例

	/**
	 * A yes/no setting, per its description, held as an int rather than a boolean, so any integer
	 * is accepted. The code here gives no meaning to particular numbers.
	 */
	@ColumnMpping(name = "versioning", desc = "是否保留历史版本", nullable = true, precision = 200, type = 4, valueReg = "")
	private int versioning; // 是否保留历史版本

	@ColumnMpping(name = "min_batch_fraction", desc = "每次迭代处理的最小数据量", nullable = true, precision = 200, type = 8, valueReg = "")
	private double min_batch_fraction; // 每次迭代处理的最小数据量

	/**
	 * The iteration count for training. It is independent of max_integer_number further down, so
	 * setting one leaves the other unchanged.
	 */
	@ColumnMpping(name = "iteration_number", desc = "迭代次数", nullable = true, precision = 1, type = 4, valueReg = "")
	private int iteration_number; // 迭代次数

	@ColumnMpping(name = "step_size", desc = "步长", nullable = true, precision = 1, type = 8, valueReg = "")
	private double step_size; // 步长

	@ColumnMpping(name = "smoothing_parameter", desc = "平滑参数", nullable = true, precision = 0, type = 8, valueReg = "")
	private double smoothing_parameter; // 平滑参数

	@ColumnMpping(name = "regularization", desc = "正则化", nullable = true, precision = 0, type = 8, valueReg = "")
	private double regularization; // 正则化

	/**
	 * Target number of clusters. Although the annotation marks the column nullable, a primitive
	 * int cannot hold null. An instance that never had setK called therefore reports 0, the same
	 * as an explicit setK(0).
	 */
	@ColumnMpping(name = "k", desc = "目标聚类组的个数", nullable = true, precision = 0, type = 4, valueReg = "")
	private int k; // 目标聚类组的个数

	@ColumnMpping(name = "parallel_runs", desc = "并行数", nullable = true, precision = 0, type = 4, valueReg = "")
	private int parallel_runs; // 并行数

	@ColumnMpping(name = "initialization_mode", desc = "初始化方式", nullable = true, precision = 0, type = 4, valueReg = "")
	private int initialization_mode; // 初始化方式

	/**
	 * Another int-coded yes/no setting. Together with case_sensitive, fit_intercept and
	 * standardization it follows the same int pattern as versioning.
	 */
	@ColumnMpping(name = "implicit_preferences", desc = "是否使用隐式偏好", nullable = true, precision = 0, type = 4, valueReg = "")
	private int implicit_preferences; // 是否使用隐式偏好

	@ColumnMpping(name = "case_sensitive", desc = "是否区分大小写", nullable = true, precision = 0, type = 4, valueReg = "")
	private int case_sensitive; // 是否区分大小写

	/**
	 * Lower bound of the quantization range. Nothing ties it to max_value: setting min_value to 10
	 * and max_value to 5 stores both as given.
	 */
	@ColumnMpping(name = "min_value", desc = "量化区间最小值", nullable = true, precision = 0, type = 6, valueReg = "")
	private double min_value; // 量化区间最小值

	@ColumnMpping(name = "max_value", desc = "量化区间最大值", nullable = true, precision = 0, type = 6, valueReg = "")
	private double max_value; // 量化区间最大值

	@ColumnMpping(name = "bucket_count", desc = "对连续值离散时，最多可分为指定数目的取值区间", nullable = true, precision = 0, type = 4, valueReg = "")
	private int bucket_count; // 对连续值离散时，最多可分为指定数目的取值区间

	/**
	 * The only long field in the class. Its annotation type code, -5, appears on no other field,
	 * so copying another field's annotation for a new long field would not match it.
	 */
	@ColumnMpping(name = "seed", desc = "初始种子", nullable = true, precision = 0, type = -5, valueReg = "")
	private long seed; // 初始种子

	@ColumnMpping(name = "algorithm", desc = "算法", nullable = true, precision = 0, type = 4, valueReg = "")
	private int algorithm; // 算法

	@ColumnMpping(name = "max_depth", desc = "决策树的最大深度", nullable = true, precision = 0, type = 4, valueReg = "")
	private int max_depth; // 决策树的最大深度

	@ColumnMpping(name = "impurity", desc = "计算标准", nullable = true, precision = 0, type = 4, valueReg = "")
	private int impurity; // 计算标准

	@ColumnMpping(name = "max_bins", desc = "最大特征数", nullable = true, precision = 0, type = 4, valueReg = "")
	private int max_bins; // 最大特征数

	/**
	 * Described as a category mapping table but stored as an int. Like the other int references
	 * here, it reads 0 when never set.
	 */
	@ColumnMpping(name = "categorical_squid", desc = "分类映射表", nullable = true, precision = 0, type = 4, valueReg = "")
	private int categorical_squid; // 分类映射表

	/**
	 * The annotation column name is upper case (MIN_SUPPORT) while the field is lower case. The
	 * two spellings are separate, so renaming the field does not rename the column text.
	 */
	@ColumnMpping(name = "MIN_SUPPORT", desc = "最小支持度", nullable = true, precision = 0, type = 6, valueReg = "")
	private double min_support; // 最小支持度

	@ColumnMpping(name = "MIN_CONFIDENCE", desc = "最小可信度", nullable = true, precision = 0, type = 6, valueReg = "")
	private double min_confidence; // 最小可信度

	/**
	 * Described as a maximum iteration count and kept apart from iteration_number. Neither value
	 * is derived from the other.
	 */
	@ColumnMpping(name = "max_integer_number", desc = "最大迭代次数", nullable = true, precision = 1, type = 4, valueReg = "")
	private int max_integer_number; // 最大迭代次数

	@ColumnMpping(name = "aggregation_depth", desc = "聚合树最大深度", nullable = true, precision = 1, type = 4, valueReg = "")
	private int aggregation_depth; // 聚合树最大深度

	@ColumnMpping(name = "fit_intercept", desc = "截距项", nullable = true, precision = 1, type = 4, valueReg = "")
	private int fit_intercept; // 截距项

	@ColumnMpping(name = "solver", desc = "求解算法", nullable = true, precision = 1, type = 4, valueReg = "")
	private int solver; // 求解算法

	@ColumnMpping(name = "standardization", desc = "标准化数据", nullable = true, precision = 1, type = 4, valueReg = "")
	private int standardization; // 标准化数据

	@ColumnMpping(name = "tolerance", desc = "允许误差", nullable = true, precision = 1, type = 8, valueReg = "")
	private double tolerance; // 允许误差

	@ColumnMpping(name = "tree_number", desc = "树的数量", nullable = true, precision = 1, type = 4, valueReg = "")
	private int tree_number; // 树的数量

	@ColumnMpping(name = "feature_subset_strategy", desc = "特征子集策略", nullable = true, precision = 1, type = 4, valueReg = "")
	private int feature_subset_strategy; // 特征子集策略

	@ColumnMpping(name = "min_info_gain", desc = "最小信息增益", nullable = true, precision = 1, type = 8, valueReg = "")
	private double min_info_gain; // 最小信息增益

	@ColumnMpping(name = "subsampling_rate", desc = "采样率", nullable = true, precision = 1, type = 8, valueReg = "")
	private double subsampling_rate; // 采样率

	/**
	 * Kept as opaque text and never parsed by this class. It is null until setInitialweights is
	 * called, unlike the numeric fields, which default to zero.
	 */
	@ColumnMpping(name = "initialweights", desc = "初始权值", nullable = true, precision = 0, type = -16, valueReg = "")
	private String initialweights; // 初始权值

	/**
	 * Network layer description held as a String, so its structure is not checked here. Like
	 * initialweights, it is null until set.
	 */
	@ColumnMpping(name = "layers", desc = "网络层", nullable = true, precision = 0, type = -16, valueReg = "")
	private String layers; // 网络层

	@ColumnMpping(name = "feature_subset_scale", desc = "特征子集比例", nullable = true, precision = 0, type = 8, valueReg = "")
	private double feature_subset_scale; // 特征子集比例

	/**
	 * Carries an empty description in its annotation and no trailing comment. Its meaning cannot
	 * be read from this class.
	 */
	@ColumnMpping(name = "method", desc = "", nullable = true, precision = 0, type = 4, valueReg = "")
	private int method;

	/**
	 * Identifier of the x standardization model, per its description, stored as a plain int. It is
	 * 0 until set, and nothing here checks that the id exists.
	 */
	@ColumnMpping(name = "x_model_squid_id", desc = "x标准化模型", nullable = true, precision = 0, type = 4, valueReg = "")
	private int x_model_squid_id;

	@ColumnMpping(name = "y_model_squid_id", desc = "y标准化模型", nullable = true, precision = 0, type = 4, valueReg = "")
	private int y_model_squid_id;

	@ColumnMpping(name = "max_categories", desc = "最大类数", nullable = true, precision = 0, type = 4, valueReg = "")
	private int max_categories; // 最大类数

	@ColumnMpping(name = "elastic_net_param", desc = "弹性网参数", nullable = true, precision = 0, type = 8, valueReg = "")
	private double elastic_net_param; // 弹性网参数

	@ColumnMpping(name = "min_instances_per_node", desc = "每个节点最小实例数", nullable = true, precision = 0, type = 4, valueReg = "")
	private int min_instances_per_node; // 每个节点最小实例数

	@ColumnMpping(name = "family", desc = "标签分布族", nullable = true, precision = 0, type = -16, valueReg = "")
	private int family; // 标签分布族

	/**
	 * A classification threshold kept as text rather than a number. A value such as "0.5" stays a
	 * String, and this class never converts it.
	 */
	@ColumnMpping(name = "threshold", desc = "分类阈值", nullable = true, precision = 0, type = -16, valueReg = "")
	private String threshold; // 分类阈值

    /**
     * Model type code. The annotation gives its only description, since the field has no trailing
     * comment.
     */
    @ColumnMpping(name="model_type",desc="模型类型",nullable=true,precision=0,type=4,valueReg="")
    private int model_type;
	/**
	 * The only boxed numeric field, so unlike the primitives it starts as null. Unboxing a fresh
	 * instance's value, as in double d = getMinDivisibleClusterSize(), throws
	 * NullPointerException.
	 */
	@ColumnMpping(name="minDivisibleClusterSize",desc="可分聚类最小样本数", nullable=true, precision = 0,type=8,valueReg="")
	private Double minDivisibleClusterSize; // 可分聚类最小样本数

	/**
	 * The annotation column name keeps the same mixed case as the field. It is an int, so it
	 * defaults to 0.
	 */
	@ColumnMpping(name="init_Steps",desc="初始步数", nullable=true, precision = 0,type=4,valueReg="")
	private int init_Steps; // 初始步数

	/**
	 * Tags every new instance with the SQUID object type through the inherited setType. The tag is
	 * already set when callers start filling in the tuning fields.
	 */
	public DataMiningSquid() {
		setType(DSObjectType.SQUID.value());
	}

	/**
	 * Returns null on an instance where setThreshold was never called.
	 */
	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public double getElastic_net_param() {
		return elastic_net_param;
	}

	public void setElastic_net_param(double elastic_net_param) {
		this.elastic_net_param = elastic_net_param;
	}

	public int getMin_instances_per_node() {
		return min_instances_per_node;
	}

	public void setMin_instances_per_node(int min_instances_per_node) {
		this.min_instances_per_node = min_instances_per_node;
	}

	public int getFamily() {
		return family;
	}

	public void setFamily(int family) {
		this.family = family;
	}

	public int getMax_categories() {
		return max_categories;
	}

	public void setMax_categories(int max_categories) {
		this.max_categories = max_categories;
	}

	public int getX_model_squid_id() {
		return x_model_squid_id;
	}

	public void setX_model_squid_id(int x_model_squid_id) {
		this.x_model_squid_id = x_model_squid_id;
	}

	public int getY_model_squid_id() {
		return y_model_squid_id;
	}

	public void setY_model_squid_id(int y_model_squid_id) {
		this.y_model_squid_id = y_model_squid_id;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public double getMin_support() {
		return min_support;
	}

	public void setMin_support(double min_support) {
		this.min_support = min_support;
	}

	public double getMin_confidence() {
		return min_confidence;
	}

	public void setMin_confidence(double min_confidence) {
		this.min_confidence = min_confidence;
	}

	public double getTraining_percentage() {
		return training_percentage;
	}

	/**
	 * Stores the value as given without validation; for example, 1.5 is accepted and later
	 * returned unchanged by getTraining_percentage.
	 */
	public void setTraining_percentage(double training_percentage) {
		this.training_percentage = training_percentage;
	}

	public int getVersioning() {
		return versioning;
	}

	public void setVersioning(int versioning) {
		this.versioning = versioning;
	}

	public double getMin_batch_fraction() {
		return min_batch_fraction;
	}

	public void setMin_batch_fraction(double min_batch_fraction) {
		this.min_batch_fraction = min_batch_fraction;
	}

	public int getIteration_number() {
		return iteration_number;
	}

	public void setIteration_number(int iteration_number) {
		this.iteration_number = iteration_number;
	}

	public double getStep_size() {
		return step_size;
	}

	public void setStep_size(double step_size) {
		this.step_size = step_size;
	}

	public double getSmoothing_parameter() {
		return smoothing_parameter;
	}

	public void setSmoothing_parameter(double smoothing_parameter) {
		this.smoothing_parameter = smoothing_parameter;
	}

	public double getRegularization() {
		return regularization;
	}

	public void setRegularization(double regularization) {
		this.regularization = regularization;
	}

	public int getK() {
		return k;
	}

	/**
	 * Accepts any int, including zero or negative numbers. After setK(0), getK cannot be told
	 * apart from the unset default.
	 */
	public void setK(int k) {
		this.k = k;
	}

	public int getParallel_runs() {
		return parallel_runs;
	}

	public void setParallel_runs(int parallel_runs) {
		this.parallel_runs = parallel_runs;
	}

	public int getInitialization_mode() {
		return initialization_mode;
	}

	public void setInitialization_mode(int initialization_mode) {
		this.initialization_mode = initialization_mode;
	}

	public int getImplicit_preferences() {
		return implicit_preferences;
	}

	public void setImplicit_preferences(int implicit_preferences) {
		this.implicit_preferences = implicit_preferences;
	}

	public int getCase_sensitive() {
		return case_sensitive;
	}

	public void setCase_sensitive(int case_sensitive) {
		this.case_sensitive = case_sensitive;
	}

	public double getMin_value() {
		return min_value;
	}

	public void setMin_value(double min_value) {
		this.min_value = min_value;
	}

	public double getMax_value() {
		return max_value;
	}

	public void setMax_value(double max_value) {
		this.max_value = max_value;
	}

	public int getBucket_count() {
		return bucket_count;
	}

	public void setBucket_count(int bucket_count) {
		this.bucket_count = bucket_count;
	}

	public long getSeed() {
		return seed;
	}

	/**
	 * Stores the full long without narrowing, so large seeds keep every bit.
	 */
	public void setSeed(long seed) {
		this.seed = seed;
	}

	public int getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(int algorithm) {
		this.algorithm = algorithm;
	}

	public int getMax_depth() {
		return max_depth;
	}

	public void setMax_depth(int max_depth) {
		this.max_depth = max_depth;
	}

	public int getImpurity() {
		return impurity;
	}

	/**
	 * Stores the int code as given. The code here attaches no meaning to particular impurity
	 * numbers.
	 */
	public void setImpurity(int impurity) {
		this.impurity = impurity;
	}

	public int getMax_bins() {
		return max_bins;
	}

	public void setMax_bins(int max_bins) {
		this.max_bins = max_bins;
	}

	public int getCategorical_squid() {
		return categorical_squid;
	}

	public void setCategorical_squid(int categorical_squid) {
		this.categorical_squid = categorical_squid;
	}

	public int getMax_integer_number() {
		return max_integer_number;
	}

	/**
	 * Changes only max_integer_number and leaves iteration_number untouched.
	 */
	public void setMax_integer_number(int max_integer_number) {
		this.max_integer_number = max_integer_number;
	}

	public int getAggregation_depth() {
		return aggregation_depth;
	}

	public void setAggregation_depth(int aggregation_depth) {
		this.aggregation_depth = aggregation_depth;
	}

	public int getFit_intercept() {
		return fit_intercept;
	}

	public void setFit_intercept(int fit_intercept) {
		this.fit_intercept = fit_intercept;
	}

	public int getSolver() {
		return solver;
	}

	public void setSolver(int solver) {
		this.solver = solver;
	}

	public int getStandardization() {
		return standardization;
	}

	public void setStandardization(int standardization) {
		this.standardization = standardization;
	}

	public double getTolerance() {
		return tolerance;
	}

	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	public int getTree_number() {
		return tree_number;
	}

	public void setTree_number(int tree_number) {
		this.tree_number = tree_number;
	}

	public int getFeature_subset_strategy() {
		return feature_subset_strategy;
	}

	public void setFeature_subset_strategy(int feature_subset_strategy) {
		this.feature_subset_strategy = feature_subset_strategy;
	}

	public double getMin_info_gain() {
		return min_info_gain;
	}

	public void setMin_info_gain(double min_info_gain) {
		this.min_info_gain = min_info_gain;
	}

	public double getSubsampling_rate() {
		return subsampling_rate;
	}

	public void setSubsampling_rate(double subsampling_rate) {
		this.subsampling_rate = subsampling_rate;
	}

	public String getInitialweights() {
		return initialweights;
	}

	/**
	 * Accepts null, which puts the field back to its initial unset state.
	 */
	public void setInitialweights(String initialweights) {
		this.initialweights = initialweights;
	}

	public String getLayers() {
		return layers;
	}

	public void setLayers(String layers) {
		this.layers = layers;
	}

	public double getFeature_subset_scale() {
		return feature_subset_scale;
	}

	public void setFeature_subset_scale(double feature_subset_scale) {
		this.feature_subset_scale = feature_subset_scale;
	}

    public int getModel_type() {
        return model_type;
    }

    public void setModel_type(int model_type) {
        this.model_type = model_type;
    }

	/**
	 * May return null, either on a fresh instance or after setMinDivisibleClusterSize(null).
	 * Callers needing a primitive double must handle that case before unboxing.
	 */
	public Double getMinDivisibleClusterSize() {
		return minDivisibleClusterSize;
	}

	/**
	 * Takes a boxed Double, so passing null is allowed and clears the value. Passing a primitive
	 * double autoboxes it.
	 */
	public void setMinDivisibleClusterSize(Double minDivisibleClusterSize) {
		this.minDivisibleClusterSize = minDivisibleClusterSize;
	}

	public int getInit_Steps() {
		return init_Steps;
	}

	/**
	 * Stores the int directly with no range check, so 0 and negative step counts are kept as
	 * given.
	 */
	public void setInit_Steps(int init_Steps) {
		this.init_Steps = init_Steps;
	}
}

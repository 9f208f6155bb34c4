/*
 * Validates one message bubble, typically on a pool thread. run reads the squid id, child id, name
 * and code from the bubble and picks the check matching the code. It hands that check to a fresh
 * MessageBubbleService built from the token, and usually from the adapter too. Most codes become a
 * stored-function call with a fixed message text and level, while a few go to dedicated service
 * methods. When the squid id is 0, the task also closes the adapter session after the check.
 */
package com.alveza.datashire.validator;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.MessageBubble;
import com.alveza.datashire.enumeration.MessageBubbleCode;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.service.squidflow.subservice.MessageBubbleService;

import java.sql.SQLException;

/**
 * 多线程检验Squid
 */
public class SquidValidationTask implements Runnable{
	
	 /**
     * squidflow 唯一凭据, 用于向客户端推送消息时, 从向客户端提供消息队列
     */
    private String token;
    
    /**
     * 连接具体数据库的链接
     */
    private IRelationalDataManager adapter;
    /**
     * Must be set before run, which reads its ids, name and code.
     */
    private MessageBubble bubble;
	
    
    /**
     * Decides whether run closes the adapter session at the end; it is recomputed at the start of
     * every run.
     */
    private Boolean pushFlag = false;
    /**
     * Set only by the second constructor. These values reach the service only in the
     * synchronization branch, since every other branch that passes text assigns it first.
     */
    private Boolean status; private String text;
	
	public SquidValidationTask(String token, IRelationalDataManager adapter, MessageBubble bubble) {
		this.token = token;
		this.adapter = adapter;
		this.bubble = bubble;
	}
	
	/**
	 * Leaves the adapter null; the synchronization branch builds its service from the token alone.
	 */
	public SquidValidationTask(String token, MessageBubble bubble,Boolean status,  String text) {
		this.token = token;
		this.bubble = bubble;
		this.status = status;
		this.text = text;
	}


	@Override
	public void run() {
		// Runs on a pool thread: give it the token of the request that queued the task.
		TokenUtil.setToken(token);
		int squidId = 0,childId = 0,code = 0; String name = null;
		squidId = bubble.getSquid_id();childId = bubble.getChild_id();name = bubble.getName();code = bubble.getBubble_code();
		String call = null; int level = 0;
		// A nonzero squid id makes the task pause 10 ms and leave the session open. An id of 0
		// marks the session for closing after the check. An interrupt during the pause is printed,
		// and the check still runs.
		if(squidId != 0){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			pushFlag = false;
		}else{
			pushFlag = true;
		}
		// Dispatch and session close share one catch that prints any exception, so a failing check
		// never propagates out of run.
		try{
			// Codes without a case here run no check.
			switch(MessageBubbleCode.parse(code)) {
			case ERROR_SQL_SYNTAX_FILTER: //filter 表达式校验
				new MessageBubbleService(TokenUtil.getToken(),adapter).validateSquidFilter(squidId,childId,name,code); break;
			case ERROR_SQL_SYNTAX_JOIN: // join 语句校验
				new MessageBubbleService(TokenUtil.getToken(),adapter).validateJoin(squidId,childId,name,code); break;
			case ERROR_SQL_SYNTAX_INCREMENT: // increment 语句校验
				new MessageBubbleService(TokenUtil.getToken(),adapter).validateIncrement(squidId,childId,name,code); break;
			case WARN_SQUID_NO_LINK: // squid就没有输入与输出链路
				// The JDBC escape syntax calls a stored function whose result fills the first
				// placeholder, followed by four input placeholders. Throughout this switch, WARN
				// codes use level 0 and ERROR codes use level 1.
				call = "{ ? = call validateIsolateSquid(?, ?, ?, ?) }"; level = 0;
				text="已定义，但未参与有效的工作流";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case WARN_TRANSFORMATION_NO_LINK: // Transformation就没有输入与输出链路
				call = "{ ? = call validateIsolateTransformation(?, ?, ?, ?) }"; level = 0;
				text = "已定义，但未参与有效的数据变换";
				// Unlike its neighbours, this code goes through validateIsolateTransformation
				// rather than prepareCall, with the same kind of call, level and text.
				new MessageBubbleService(TokenUtil.getToken(),adapter).validateIsolateTransformation(squidId,childId,name,code,call,level,text);
				break;
			case WARN_COLUMN_NO_TRANSFORMATION: // column就没有Transformation
				call = "{ ? = call validateIsolateColumn(?, ?, ?, ?) }"; level = 0;
				text="没定义变换逻辑，运行时将导入空值(NULL)";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_NO_DB_TABLE_NAME: //没有设置表名
				call = "{ ? = call validateDestinationTableName(?, ?, ?, ?) }"; level = 1;
				text = "已设置为落地，但没指定落地表名";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case WARN_DATASQUID_NO_SQUIDINDEXES: // 表的索引非法
				call = "{ ? = call validateSquidIndexes(?, ?, ?, ?) }"; level = 0;
				text="索引设置不合法";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_SQUID_CONNECTION_NO_HOST: //主机地址为空
				call = "{ ? = call validateHostAddress(?, ?, ?, ?) }"; level = 1;
				text="连接主机未设置";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_SQUID_CONNECTION_NO_RDBMSTYPE: //数据库类型未填写
				call = "{ ? = call validateRDBMSType(?, ?, ?, ?) }"; level = 1;
				text="RDBMSType不能为空";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_SQUID_CONNECTION_NO_DATABASE_NAME: //数据库名字未设置
				call = "{ ? = call validateDataBaseName(?, ?, ?, ?) }"; level = 1;
				text="数据库名字未设置";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_SQUID_CONNECTION_NO_FILE_PATH: //文件路径未设置
				call = "{ ? = call validateFilePath(?, ?, ?, ?) }"; level = 1;
				text="文件路径未设置";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_WEIBO_CONNECTION_NO_SERVICE_PROVIDER: //微博提供商未设置
				call = "{ ? = call validateServiceProvider(?, ?, ?, ?) }"; level = 1;
				text="微博提供商未设置";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case WARN_WEB_CONNECTION_NO_URL_LIST: //URL未设置
				call = "{ ? = call validateURLList(?, ?, ?, ?) }"; level = 0;
				text="URL未设置";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_DOC_EXTRACT_SQUID_NO_DELIMITER: //分隔符未设置
				call = "{ ? = call validateDelimiter(?, ?, ?, ?) }"; level = 1;
				text="分隔符未设置";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_DOC_EXTRACT_SQUID_NO_FIELD_LENGTH: //字段长度设置非法
				call = "{ ? = call validateFieldLength(?, ?, ?, ?) }"; level = 1;
				text="字段长度设置非法";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_WEBLOG_EXTRACT_SQUID_NO_SOURCE_DATA: //元数据设置未完成
				call = "{ ? = call validateWebLogExtractSquidSourceData(?, ?, ?, ?) }"; level = 1;
				text="尚未完成元数据设置";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_TRAN_PARAMETERS: //tran参数出错
				// Dedicated service methods like this one take only the ids, name and code.
				new MessageBubbleService(TokenUtil.getToken(),adapter).validateTranParameters(squidId,childId,name,code); break;
			case ERROR_TERMEXTRACT_REG_EXPRESSION_SYNTAX: //正则表达式不合法
				new MessageBubbleService(TokenUtil.getToken(),adapter).validateTermExtract(squidId, childId, name, code); break;
			case WARN_REPORT_SQUID_NO_PUBLISHING_FOLDER: //发布路径未设置
				call = "{ ? = call validatePublishingFolder(?, ?, ?, ?) }"; level = 0;
				text="发布路径未设置";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_REPORT_SQUID_NO_TEMPLATE_DEFINITION: //报表模板设置非法
				call = "{ ? = call validateTemplateDefinition(?, ?, ?, ?) }"; level = 1;
				text="报表模板设置非法";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case WARN_DATA_MININGSQUID_TRAINING_PERCENTAGE: //训练数据设置过小
				call = "{ ? = call validateTrainingPercentage(?, ?, ?, ?) }"; level = 0;
				text="训练数据设置过小，可能会影响模型";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_PREDICT_MODEL_SQUID_BY_DELETED: // 预测squid对应的模型squid已经删除
				new MessageBubbleService(TokenUtil.getToken(),adapter).validatePredictModelSquid(squidId,childId,name,code); break;
			case WARN_REPORT_SQUID_COLUMNS_BY_DELETED: //上游的column被删除
				new MessageBubbleService(TokenUtil.getToken(),adapter).validateReportSquidColumnsByDEL(squidId,childId,name,code); break;
			case ERROR_COLUMN_DATA_TYPE: //类型为UNKNOWN, 必须为其指定一个具体的映射类型
				call = "{ ? = call validateColumnDataType(?, ?, ?, ?) }"; level = 1;
				text="类型为UNKNOWN, 必须为其指定一个具体的映射类型";
				new MessageBubbleService(TokenUtil.getToken(),adapter).prepareCall(squidId,childId,name,code,call,level,text);
				break;
			case ERROR_AGGREGATION_OR_GROUP: //对应的Aggregation或者Group设置错误
				call = "{ ? = call validateAggregationOrGroup(?, ?, ?, ?) }"; level = 1;
				text="对应的Aggregation或者Group设置错误";
				new MessageBubbleService(TokenUtil.getToken(),adapter).validateAggregationOrGroup(squidId, childId, name, code); 
				break;
			// The four codes share one branch. Its service gets no adapter and receives the status
			// and text from the second constructor unchanged.
			case ERROR_SYNTAX_TABLE_NAME: case ERROR_NOT_PERSISTENT_TABLE:
			case ERROR_INDEXES_NOT_SYNCHRONIZED: case ERROR_SYNCHRONIZED: // 目标表结构与数据源结构不一致
				level = 1;
				new MessageBubbleService(TokenUtil.getToken()).checkSynchronized(squidId,childId,name,code,status,text); 
				break;
			}
			// Reached only when the check did not throw; an exception skips the close.
			if(pushFlag){
                this.closeSessionForMessageBubble();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Closes the session only when the adapter has a connection that is still open. An
     * SQLException from isClosed ends the method without closing.
     */
    public void closeSessionForMessageBubble(){
        if(null!=adapter.getConnection()) {
            try {
                if (!adapter.getConnection().isClosed()) {
                    adapter.closeSession();
                }
            } catch (SQLException e) {
            }
        }
    }

	public String getToken() {
		return token;
	}

	/**
	 * run copies the token into TokenUtil at its start, so a change made after that does not reach
	 * the running check.
	 */
	public void setToken(String token) {
		this.token = token;
	}


	public IRelationalDataManager getAdapter() {
		return adapter;
	}

	/**
	 * Replaces the connection that run gives each service and that closeSessionForMessageBubble
	 * closes.
	 */
	public void setAdapter(IRelationalDataManager adapter) {
		this.adapter = adapter;
	}

	public MessageBubble getBubble() {
		return bubble;
	}

	/**
	 * Changing the bubble before run changes which check runs, because the code is read from it.
	 */
	public void setBubble(MessageBubble bubble) {
		this.bubble = bubble;
	}

}

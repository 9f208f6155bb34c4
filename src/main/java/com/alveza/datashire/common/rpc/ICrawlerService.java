/*
 * Avro IPC protocol for the crawler: start-crawl requests for web, Weibo and news, each taking a
 * profile string, stop requests per source or for all, and a string test call. Every crawl and
 * stop call answers with a boolean. The nested Callback interface offers the same messages
 * asynchronously, with results delivered to an Avro callback instead of returned.
 */
package com.alveza.datashire.common.rpc;

/**
 * 此代码都是avro工具自动生成的，不建议手动修改
 * 爬虫到引擎的接口
 */
@org.apache.avro.specific.AvroGenerated
public interface ICrawlerService {
  /**
   * The protocol is parsed once from this embedded JSON at class load. Its message names and
   * parameter names must keep matching the Java method signatures, or Avro cannot bind calls to
   * them.
   */
  public static final org.apache.avro.Protocol PROTOCOL = org.apache.avro.Protocol.parse("{\"protocol\":\"ICrawlerService\",\"namespace\":\"com.eurlanda.datashire.common.rpc\",\"types\":[],\"messages\":{\"crawlWeb\":{\"request\":[{\"name\":\"profile\",\"type\":\"string\"}],\"response\":\"boolean\"},\"crawlWeibo\":{\"request\":[{\"name\":\"profile\",\"type\":\"string\"}],\"response\":\"boolean\"},\"crawlNews\":{\"request\":[{\"name\":\"profile\",\"type\":\"string\"}],\"response\":\"boolean\"},\"stopWeb\":{\"request\":[],\"response\":\"boolean\"},\"stopWeibo\":{\"request\":[],\"response\":\"boolean\"},\"stopNews\":{\"request\":[],\"response\":\"boolean\"},\"stopAll\":{\"request\":[],\"response\":\"boolean\"},\"test\":{\"request\":[{\"name\":\"test\",\"type\":\"string\"}],\"response\":\"string\"}}}");
  boolean crawlWeb(java.lang.CharSequence profile) throws org.apache.avro.AvroRemoteException;
  boolean crawlWeibo(java.lang.CharSequence profile) throws org.apache.avro.AvroRemoteException;
  boolean crawlNews(java.lang.CharSequence profile) throws org.apache.avro.AvroRemoteException;
  /**
   * The stop messages take no request fields; the schema lists empty requests for them.
   */
  boolean stopWeb() throws org.apache.avro.AvroRemoteException;
  boolean stopWeibo() throws org.apache.avro.AvroRemoteException;
  boolean stopNews() throws org.apache.avro.AvroRemoteException;
  boolean stopAll() throws org.apache.avro.AvroRemoteException;
  /**
   * According to the schema, test takes one string and returns one string.
   */
  java.lang.CharSequence test(java.lang.CharSequence test) throws org.apache.avro.AvroRemoteException;

  @SuppressWarnings("all")
  public interface Callback extends ICrawlerService {
    /**
     * Callback reuses the same PROTOCOL, so synchronous and asynchronous clients speak identical
     * messages.
     */
    public static final org.apache.avro.Protocol PROTOCOL = com.alveza.datashire.common.rpc.ICrawlerService.PROTOCOL;
    /**
     * The asynchronous forms return void and may throw IOException; the boolean or string result
     * arrives through the supplied callback.
     */
    void crawlWeb(java.lang.CharSequence profile, org.apache.avro.ipc.Callback<java.lang.Boolean> callback) throws java.io.IOException;
    void crawlWeibo(java.lang.CharSequence profile, org.apache.avro.ipc.Callback<java.lang.Boolean> callback) throws java.io.IOException;
    void crawlNews(java.lang.CharSequence profile, org.apache.avro.ipc.Callback<java.lang.Boolean> callback) throws java.io.IOException;
    void stopWeb(org.apache.avro.ipc.Callback<java.lang.Boolean> callback) throws java.io.IOException;
    void stopWeibo(org.apache.avro.ipc.Callback<java.lang.Boolean> callback) throws java.io.IOException;
    void stopNews(org.apache.avro.ipc.Callback<java.lang.Boolean> callback) throws java.io.IOException;
    void stopAll(org.apache.avro.ipc.Callback<java.lang.Boolean> callback) throws java.io.IOException;
    void test(java.lang.CharSequence test, org.apache.avro.ipc.Callback<java.lang.CharSequence> callback) throws java.io.IOException;
  }
}

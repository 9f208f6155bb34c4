/*
 * Checks the JSON and type rules the server code relies on. A DbSquid put into a request map is
 * serialized and parsed back the way the APIs read a body, and its class is picked from its
 * squid_type through SquidTypeEnum.classOfValue. JsonUtil.toString must produce a reply holding
 * the code from the ReturnValue, the type name and a dataList, for a list as well as for null
 * data. The enum lookups are checked for unknown input: parse gives null or throws
 * IllegalArgumentException for a name, valueOf throws EnumException.
 */
package com.alveza.datashire.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.ReportSquid;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.SquidTypeEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Rules of the data model the handler and services rest on: squid JSON through JsonUtil, type lookups. */
public class JsonTypeRulesTest {

    @Test
    public void squidRoundTripsThroughRequestJsonWithItsSubtypeFields() {
        DbSquid squid = new DbSquid();
        squid.setName("src");
        squid.setSquid_type(SquidTypeEnum.DBSOURCE.value());
        squid.setSquidflow_id(7);
        squid.setDb_type(DataBaseType.POSTGRESQL.value());
        squid.setHost("127.0.0.1");
        squid.setPort(5432);
        squid.setDb_name("test");
        squid.setUser_name("postgres");
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("DbSourceSquid", squid);

        // read the way the APIs read a body: the nested object's toString() is its JSON
        Map<String, Object> data = JsonUtil.toHashMap(JsonUtil.toJSONString(request));
        Object nested = data.get("DbSourceSquid");
        // The class comes from the squid_type field: DBSOURCE gives DbSquid, which is asserted
        // below.
        Class<?> c = SquidTypeEnum.classOfValue(JSONObject.parseObject(nested.toString()).getIntValue("squid_type"));
        DbSquid back = (DbSquid) JsonUtil.toGsonBean(nested.toString(), c);

        assertSame(DbSquid.class, c);
        assertEquals("src", back.getName());
        assertEquals(7, back.getSquidflow_id());
        assertEquals(DataBaseType.POSTGRESQL.value(), back.getDb_type());
        assertEquals("127.0.0.1", back.getHost());
        assertEquals(5432, back.getPort());
        assertEquals("test", back.getDb_name());
        assertEquals("postgres", back.getUser_name());
        // Malformed JSON gives null from toGsonBean rather than an exception.
        assertNull(JsonUtil.toGsonBean("{not json", DbSquid.class));
    }

    @Test
    public void replyCarriesTypeNameThatHandlerTurnsBackIntoItsCode() {
        ReportSquid squid = new ReportSquid();
        squid.setReport_name("monthly");
        squid.setIs_real_time(true);
        ReturnValue out = new ReturnValue();
        List<ReportSquid> list = Collections.singletonList(squid);

        // A fresh ReturnValue leads to a SUCCESS code in the reply.
        JSONObject reply = JSONObject.parseObject(JsonUtil.toString(list, DSObjectType.REPORT, out));
        assertEquals(MessageCode.SUCCESS.value(), reply.getIntValue("code"));
        // DatashireServerHandler puts DSObjectType.parse(type).value() in the frame header
        assertEquals(DSObjectType.REPORT.value(), DSObjectType.parse(reply.getString("type")).value());
        JSONObject item = reply.getJSONArray("dataList").getJSONObject(0);
        assertEquals("monthly", item.getString("report_name"));
        assertTrue(item.getBooleanValue("is_real_time"));

        out.setMessageCode(MessageCode.ERR_SQUID_OVER_LIMIT);
        // With null data, the code set on the ReturnValue is still what the reply carries.
        JSONObject failed = JSONObject.parseObject(JsonUtil.toString((Object) null, DSObjectType.SQUID, out));
        assertEquals(MessageCode.ERR_SQUID_OVER_LIMIT.value(), failed.getIntValue("code"));
    }

    @Test
    public void unknownCodesAndNamesAreRefused() {
        // 16 is a gap in both code lists
        assertNull(DSObjectType.parse(16));
        assertNull(SquidTypeEnum.parse(16));
        // 99 is not a DataBaseType code, so parse gives null.
        assertNull(DataBaseType.parse(99));
        try {
            DSObjectType.valueOf(16);
            fail("DSObjectType 16");
        } catch (EnumException expected) {
        }
        try {
            SquidTypeEnum.valueOf(50);
            fail("SquidTypeEnum 50");
        } catch (EnumException expected) {
        }
        try {
            // The string form of parse throws IllegalArgumentException for an unknown name, unlike
            // the numeric form, which gives null.
            DSObjectType.parse("NO_SUCH_TYPE");
            fail("DSObjectType NO_SUCH_TYPE");
        } catch (IllegalArgumentException expected) {
        }
    }
}

/*
 * Tests one group of squid kinds at a time against the shared server. Setup rows for repository,
 * project, flow, squids, reference columns and transformations are written straight into the
 * system tables through the default data manager. Each test then sends frames, or for the
 * normalizer calls the service bean, and checks the reply and the stored columns. Each test builds
 * its own flow through flow(), so squid counts and type lookups only see that test's rows. The
 * static repository holds the id of the most recent flow() call.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.server.model.NormalizerSquid;
import com.alveza.datashire.server.service.NormalizerSquidService;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.MessageCode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** Exception, annotation, training, sampling, pivot, normalizer, data-mining and destination squids. */
public class SquidTypesJobsTest extends ServerTestSupport {

    private static final int OK = MessageCode.SUCCESS.value();

    // ---- system DB helpers: each test makes its own repository, project and flow

    private static Object one(String sql, Object... params) throws Exception {
        // Returns the first value of the first row, or null when no row matches; every caller
        // selects a single column.
        IRelationalDataManager dm = DataAdapterFactory.getDefaultDataManager();
        Map<String, Object> row = dm.query2Object(false, sql, Arrays.asList(params));
        return row == null ? null : row.values().iterator().next();
    }

    private static int exec(String sql, Object... params) throws Exception {
        // Each statement runs in its own session, opened and closed around the execute.
        IRelationalDataManager dm = DataAdapterFactory.getDefaultDataManager();
        dm.openSession();
        try {
            return dm.execute(sql, Arrays.asList(params));
        } finally {
            dm.closeSession();
        }
    }

    /** Inserts a row and returns its id (found again by its unique key). */
    private static int insert(String table, String cols, Object... params) throws Exception {
        // A random key goes into every row so the new id can be found again without relying on
        // generated-key support.
        String key = UUID.randomUUID().toString();
        // One placeholder for the key plus one per parameter; two parameters give "?,?,?".
        StringBuilder q = new StringBuilder("?");
        for (int i = 0; i < params.length; i++) {
            q.append(",?");
        }
        Object[] all = new Object[params.length + 1];
        all[0] = key;
        System.arraycopy(params, 0, all, 1, params.length);
        exec("insert into " + table + " (key," + cols + ") values (" + q + ")", all);
        return ((Number) one("select id from " + table + " where key=?", key)).intValue();
    }

    /**
     * Set by every call to flow(); the data-mining test reads it right after its own call to
     * flow().
     */
    private static int repository;

    private static int flow() throws Exception {
        // The first eight UUID characters make the repository, project and flow names distinct
        // between tests.
        String n = UUID.randomUUID().toString().substring(0, 8);
        repository = insert("ds_sys_repository", "name,type", "repo" + n, 0);
        int project = insert("ds_project", "name,repository_id", "proj" + n, repository);
        return insert("ds_squid_flow", "name,project_id", "flow" + n, project);
    }

    private static int squid(int flow, int type, String name) throws Exception {
        // Inserts a squid of the given type id straight into the flow, with no server-side setup.
        return insert("ds_squid", "squid_flow_id,squid_type_id,name", flow, type, name);
    }

    private static JSONObject ok(FrameClient.Frame f) {
        JSONObject body = f.json();
        assertEquals(body.toJSONString(), OK, body.getIntValue("code"));
        // Unlike ok in RepositoryJobsTest, this returns the info object rather than the whole
        // body.
        return body.getJSONObject("info");
    }

    // ---- jobs through the real pipeline

    @Test
    public void exceptionAndAnnotationSquidsAreCreatedAndUpdated() throws Exception {
        int flow = flow();
        try (FrameClient c = loggedIn()) {
            JSONObject ex = ok(c.call("1000", "0020", "{\"ExceptionSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"ex1\"}}"));
            int exId = ex.getIntValue("ExceptionSquidId");
            ok(c.call("1000", "0021", "{\"ExceptionSquid\":{\"id\":" + exId + ",\"squidflow_id\":" + flow + ",\"name\":\"ex2\"}}"));
            assertEquals("ex2", one("select name from ds_squid where id=?", exId));
            // The stored type id is checked as well as the name.
            assertEquals(20, one("select squid_type_id from ds_squid where id=?", exId));

            int anId = ok(c.call("1000", "0067", "{\"AnnotationSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"note\"}}"))
                    .getIntValue("AnnotationSquidId");
            ok(c.call("1000", "0068", "{\"AnnotationSquid\":{\"id\":" + anId + ",\"squidflow_id\":" + flow
                    + ",\"name\":\"note2\",\"squid_type\":37}}"));
            assertEquals("note2", one("select name from ds_squid where id=?", anId));
        }
    }

    @Test
    public void trainingSquidsAreCreatedAndUpdatedAndNeedTheirSquidKey() throws Exception {
        int flow = flow();
        try (FrameClient c = loggedIn()) {
            int db = ok(c.call("2008", "0004", "{\"Squid\":{\"squidflow_id\":" + flow + ",\"name\":\"t1\",\"host\":\"h1\",\"db_name\":\"d1\"}}"))
                    .getIntValue("SquidId");
            ok(c.call("2008", "0005", "{\"Squid\":{\"id\":" + db + ",\"squidflow_id\":" + flow + ",\"name\":\"t1\",\"host\":\"h2\",\"db_name\":\"d2\"}}"));
            assertEquals("h2", one("select host from ds_squid where id=?", db));
            assertEquals("d2", one("select db_name from ds_squid where id=?", db));

            int file = ok(c.call("2008", "0006", "{\"Squid\":{\"squidflow_id\":" + flow + ",\"name\":\"f1\",\"file_path\":\"/a\"}}"))
                    .getIntValue("SquidId");
            ok(c.call("2008", "0007", "{\"Squid\":{\"id\":" + file + ",\"squidflow_id\":" + flow + ",\"name\":\"f1\",\"file_path\":\"/b\"}}"));
            assertEquals("/b", one("select file_path from ds_squid where id=?", file));

            // The same create request with the payload under TrainingSquid instead of Squid fails
            // with INSERT_ERROR.
            assertEquals(MessageCode.INSERT_ERROR.value(),
                    c.call("2008", "0004", "{\"TrainingSquid\":{\"squidflow_id\":" + flow + "}}").json().getIntValue("code"));
        }
    }

    @Test
    public void samplingSquidIsCreatedAndUpdated() throws Exception {
        int flow = flow();
        try (FrameClient c = loggedIn()) {
            // sourceSquidId refers to no real squid, and the test only checks that it is stored as
            // given.
            int id = ok(c.call("2008", "0008", "{\"SamplingSquid\":{\"squidflow_id\":" + flow
                    + ",\"name\":\"s1\",\"sourceSquidId\":7,\"samplingPercent\":12.5}}")).getIntValue("SquidId");
            // A delta of 0 asks for exact equality, which works because 12.5 and 40 are exact in
            // binary floating point.
            assertEquals(12.5, ((Number) one("select sampling_percent from ds_squid where id=?", id)).doubleValue(), 0);
            ok(c.call("2008", "0009", "{\"SamplingSquid\":{\"id\":" + id + ",\"squidflow_id\":" + flow
                    + ",\"name\":\"s1\",\"sourceSquidId\":8,\"samplingPercent\":40}}"));
            assertEquals(8, one("select source_squid_id from ds_squid where id=?", id));
            assertEquals(40.0, ((Number) one("select sampling_percent from ds_squid where id=?", id)).doubleValue(), 0);
        }
    }

    private static String pivot(int flow, int id, int pivotCol, int valueCol, String groupBy, String values) {
        // groupBy and values are comma-separated strings placed inside JSON quotes, such as "101"
        // and "2023,2024".
        return "{\"PivotSquid\":{\"id\":" + id + ",\"squidflow_id\":" + flow + ",\"name\":\"p1\",\"pivotColumnId\":" + pivotCol
                + ",\"valueColumnId\":" + valueCol + ",\"groupByColumnIds\":\"" + groupBy + "\",\"pivotColumnValue\":\"" + values
                + "\",\"aggregationType\":1}}";
    }

    @Test
    public void pivotSquidGeneratesOneColumnPerPivotValue() throws Exception {
        int flow = flow();
        try (FrameClient c = loggedIn()) {
            // The pivot squid is created with every column id at 0; its reference columns are
            // inserted only after it exists.
            int id = ok(c.call("2008", "0010", pivot(flow, 0, 0, 0, "", ""))).getIntValue("SquidId");
            // reference columns of the pivot squid: region (group by), year (pivot), amount (value), blob
            int src = squid(flow, 3, "src");
            String cols = "reference_squid_id,column_id,host_squid_id,name,data_type,relative_order";
            insert("ds_reference_column", cols, id, 101, src, "region", 10, 1);
            insert("ds_reference_column", cols, id, 102, src, "year", 4, 2);
            insert("ds_reference_column", cols, id, 103, src, "amount", 8, 3);
            insert("ds_reference_column", cols, id, 104, src, "blob", 15, 4);
            // Pivot on column 102 with value column 103 and group by 101, for the two values 2023
            // and 2024.
            ok(c.call("2008", "0011", pivot(flow, id, 102, 103, "101", "2023,2024")));
            assertEquals("2023,2024", one("select pivot_column_value from ds_squid where id=?", id));

            JSONObject gen = ok(c.call("2008", "0012", pivot(flow, id, 102, 103, "101", "2023,2024")));
            assertTrue(gen.getBooleanValue("flag"));
            JSONArray columns = gen.getJSONArray("Columns");
            // One group-by column plus one column per pivot value gives 3. The group-by column
            // comes first, and the last is named from the value 2024 joined by an underscore to
            // the value column's name.
            assertEquals(3, columns.size());
            assertEquals("region", columns.getJSONObject(0).getString("name"));
            assertEquals("2024_amount", columns.getJSONObject(2).getString("name"));
            // The generated columns are also stored, three rows for the squid.
            assertEquals(3L, ((Number) one("select count(*) from ds_column where squid_id=?", id)).longValue());

            // a binary pivot column or value column is refused, and nothing is replaced
            assertEquals(MessageCode.ERR_PIVOTSQUID_PIVOTCOLUMN_INCOMPATIBLE.value(),
                    c.call("2008", "0012", pivot(flow, id, 104, 103, "", "x")).json().getIntValue("code"));
            assertEquals(MessageCode.ERR_PIVOTSQUID_VALUECOLUMN_INCOMPATIBLE.value(),
                    c.call("2008", "0012", pivot(flow, id, 102, 104, "", "x")).json().getIntValue("code"));
            // The count is still 3, so the refused requests left the earlier columns in place.
            assertEquals(3L, ((Number) one("select count(*) from ds_column where squid_id=?", id)).longValue());
        }
    }

    @Test
    public void normalizerSquidIsCreatedWithItsModelColumnsAndUpdated() throws Exception {
        int flow = flow();
        // Calls the service bean from the application context directly, with no frame and no
        // login.
        NormalizerSquidService service = CommonConsts.application_Context.getBean(NormalizerSquidService.class);
        NormalizerSquid squid = new NormalizerSquid();
        squid.setSquidflow_id(flow);
        squid.setSquid_type(67);
        squid.setName("norm");
        Map<String, Object> made = service.insertNormalizerSquid(squid);
        int id = (Integer) made.get("SquidId");
        // The created squid comes with six columns, and six column rows are stored.
        assertEquals(6, ((List<?>) made.get("ColumnList")).size());
        assertEquals(6L, ((Number) one("select count(*) from ds_column where squid_id=?", id)).longValue());
        // Exactly one transformation of type 70 is stored for the squid.
        assertEquals(1L, ((Number) one("select count(*) from ds_transformation where squid_id=? and transformation_type_id=70", id)).longValue());
        squid.setName("norm2");
        service.updateNormalizerSquid(squid);
        // The rename is checked by the id returned from the insert.
        assertEquals("norm2", one("select name from ds_squid where id=?", id));
    }

    @Test
    public void dataMiningAndQuantifySquidsAreListedAndCdcIsSet() throws Exception {
        int flow = flow();
        int mining = squid(flow, 21, "lr");
        int quantify = squid(flow, 28, "q");
        for (int s : new int[] {mining, quantify}) {
            // Each squid gets a type-70 transformation with output type 15, fed by a link from a
            // type-0 transformation with output type 2.
            int train = insert("ds_transformation", "squid_id,transformation_type_id,output_data_type", s, 70, 15);
            int from = insert("ds_transformation", "squid_id,transformation_type_id,output_data_type", s, 0, 2);
            insert("ds_transformation_link", "from_transformation_id,to_transformation_id", from, train);
        }
        try (FrameClient c = loggedIn()) {
            String req = "{\"RepositoryId\":" + repository + "}";
            JSONArray mined = ok(c.call("1000", "0022", req)).getJSONArray("DataMiningSquids");
            // quantify squids are data-mining squids too
            assertEquals(2, mined.size());
            assertEquals(mined.toJSONString(), mining, mined.getJSONObject(0).getIntValue("ID"));
            JSONArray quantified = ok(c.call("1000", "0024", req)).getJSONArray("QuantifySquids");
            // Only the type-28 squid is listed as a quantify squid.
            assertEquals(1, quantified.size());
            assertEquals(quantify, quantified.getJSONObject(0).getIntValue("ID"));

            ok(c.call("1000", "0026", "{\"SquidId\":" + mining + ",\"CDC\":1}"));
            assertEquals(1, one("select cdc from ds_squid where id=?", mining));
        }
    }

    @Test
    public void destinationSquidsAreCreatedAndUpdated() throws Exception {
        int flow = flow();
        try (FrameClient c = loggedIn()) {
            JSONObject made = c.call("0001", "0010", "{\"DBDestinationSquid\":{\"squidflow_id\":" + flow
                    + ",\"name\":\"dest\",\"host\":\"127.0.0.1\"}}").json();
            assertEquals(made.toJSONString(), OK, made.getIntValue("code"));
            // The create reply is not read for an id; the lookup relies on this fresh flow holding
            // exactly one squid of type 1.
            int dest = ((Number) one("select id from ds_squid where squid_flow_id=? and squid_type_id=1", flow)).intValue();
            JSONObject upd = c.call("0001", "0024", "{\"DBDestinationSquid\":{\"id\":" + dest + ",\"squidflow_id\":" + flow
                    + ",\"name\":\"dest2\",\"host\":\"localhost\",\"squid_type\":1}}").json();
            assertEquals(upd.toJSONString(), OK, upd.getIntValue("code"));
            assertEquals("localhost", one("select host from ds_squid where id=?", dest));

            int ws = ok(c.call("1000", "0065", "{\"DestWSSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"ws\"}}"))
                    .getIntValue("DestWSSquidId");
            ok(c.call("1000", "0066", "{\"DestWSSquid\":{\"id\":" + ws + ",\"squidflow_id\":" + flow + ",\"name\":\"ws2\",\"squid_type\":36}}"));
            assertEquals("ws2", one("select name from ds_squid where id=?", ws));
        }
    }

    @Test
    public void stageSquidsArePersistedThenCancelledAndGetTheirDestination() throws Exception {
        int flow = flow();
        int a = squid(flow, 3, "a");
        int b = squid(flow, 3, "b");
        int dest = squid(flow, 1, "d");
        // The JSON is left open so that each request can append more fields before closing it.
        String ids = "{\"SquidIds\":[" + a + "," + b + "]";
        try (FrameClient c = loggedIn()) {
            ok(c.call("1000", "0030", ids + "}"));
            // Persisting sets is_persisted on both squids and adds one ds_persisted_squid row
            // each; cancelling clears both.
            assertEquals(true, one("select is_persisted from ds_squid where id=?", b));
            assertEquals(2L, ((Number) one("select count(*) from ds_persisted_squid where squid_id in (?,?)", a, b)).longValue());
            ok(c.call("1000", "0032", ids + "}"));
            assertEquals(false, one("select is_persisted from ds_squid where id=?", a));
            assertEquals(0L, ((Number) one("select count(*) from ds_persisted_squid where squid_id in (?,?)", a, b)).longValue());

            // The destination request sends the same squid ids together with DestinationSquidId.
            ok(c.call("1000", "0031", ids + ",\"DestinationSquidId\":" + dest + "}"));
            assertEquals(dest, one("select destination_squid_id from ds_squid where id=?", a));

            // the generic update answers by push only; a later reply shows it has run
            c.sendRaw(FrameClient.frame("0001", "0020", UUID.randomUUID().toString(), c.token, 0,
                    "{\"Squids\":[{\"id\":" + a + ",\"squidflow_id\":" + flow + ",\"name\":\"a2\",\"squid_type\":3}]}"));
            // Once this reply arrives, the pushed update sent before it has been handled.
            ok(c.call("1000", "0032", ids + "}"));
            assertEquals("a2", one("select name from ds_squid where id=?", a));
            // Only a is in the update, so b keeps its name.
            assertFalse("a2".equals(one("select name from ds_squid where id=?", b)));
        }
    }
}

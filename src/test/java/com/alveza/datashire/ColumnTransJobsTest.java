/*
 * Drives column, transformation, input, link, reference-column and template commands over a
 * FrameClient, and checks their effect both in replies and directly in the database through the
 * default IRelationalDataManager. Before each test, flow() writes a fresh project, flow, three
 * squids and a link from extract to stage. It also writes two columns, name and city, on extract,
 * which stage references, each with a transformation on both squids. Tests send JSON written with
 * single quotes, which call() turns into double quotes, and read ids and counts back with count().
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.utility.MessageCode;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

/** Columns, transformations, their inputs and links, templates, through the framed protocol. */
public class ColumnTransJobsTest extends ServerTestSupport {
    /**
     * Data type id used for every column and transformation output in this class. Some JSON below
     * writes it as the literal 10, so the two values must match.
     */
    private static final int NVARCHAR = 10;
    private IRelationalDataManager db;
    /**
     * Squid ids of the current flow: extract is linked to stage, and other has no link.
     */
    private int extract, stage, other;
    /** virtual transformations of the stage's reference columns "name" and "city" */
    private int refName, refCity;

    @Before
    public void flow() throws Exception {
        // Taken again before every test; all direct inserts and checks go through it.
        db = DataAdapterFactory.getDefaultDataManager();
        // A UUID key and name keep each test's project and flow apart from rows left by earlier
        // tests.
        String tag = UUID.randomUUID().toString();
        // insert returns the id found by the unique key, so each later row can refer to the one
        // before it.
        int project = insert("insert into DS_PROJECT (key, name, repository_id) values (?, ?, 1)", "DS_PROJECT", tag, tag);
        int flow = insert("insert into DS_SQUID_FLOW (key, name, project_id) values (?, ?, ?)", "DS_SQUID_FLOW", tag, tag, project);
        extract = squid(flow, 2, "ex");
        stage = squid(flow, 3, "st");
        other = squid(flow, 3, "other");
        sql("insert into DS_SQUID_LINK (key, squid_flow_id, from_squid_id, to_squid_id) values (?, ?, ?, ?)", tag, flow, extract, stage);
        int i = 0;
        for (String name : new String[] {"name", "city"}) {
            // relative_order follows the loop counter, giving name order 1 and city order 2.
            int col = insert("insert into DS_COLUMN (key, name, squid_id, relative_order, data_type, length) values (?, ?, ?, ?, ?, 50)",
                    "DS_COLUMN", key(), name, extract, ++i, NVARCHAR);
            // The column's own transformation on extract.
            trans(extract, col);
            // stage sees the extract column as a reference column with the same name, order and
            // type.
            sql("insert into DS_REFERENCE_COLUMN (key, column_id, host_squid_id, reference_squid_id, name, relative_order, data_type, length)"
                    + " values (?, ?, ?, ?, ?, ?, ?, 50)", key(), col, extract, stage, name, i, NVARCHAR);
            // The transformation on stage for the reference column; links in the tests start from
            // it.
            int vt = trans(stage, col);
            // i is 1 for name and 2 for city, so each id lands in its own field.
            if (i == 1) refName = vt; else refCity = vt;
        }
    }

    @Test
    public void columnsAutoMatchCopyAndGeneratedColumns() throws Exception {
        try (FrameClient c = loggedIn()) {
            // 0001/0005 creates a stage column with the same name as the reference column name.
            JSONObject created = ok(call(c, "0001", "0005", "[{'name':'name','squid_id':" + stage
                    + ",'data_type':" + NVARCHAR + ",'length':50,'nullable':true,'relative_order':1}]"));
            int column = created.getJSONArray("dataList").getJSONObject(0).getIntValue("id");
            // A type 0 transformation for the new column.
            int vt = createTrans(c, 0, column);
            // Auto-match through 0001/0056 links by name. Only name has a matching column on
            // stage, so there is exactly one new link, and it starts at refName.
            JSONObject matched = ok(call(c, "0001", "0056", "{'SquidId':" + stage + "}"));
            JSONArray links = matched.getJSONObject("info").getJSONArray("NewLinkList");
            assertEquals(matched.toJSONString(), 1, links.size());
            assertEquals(refName, links.getJSONObject(0).getIntValue("from_transformation_id"));
            // The link also adds an input to the column's transformation, with refName as its
            // source.
            assertEquals(1, fed(vt, refName));
            // 0001/0057 copies stage's columns to other, so other gains a column named name.
            ok(call(c, "0001", "0057", "{'FromSquidId':" + stage + ",'ToSquidId':" + other + "}"));
            assertEquals(1, count("select count(*) from DS_COLUMN where squid_id=? and name='name'", other));
            ok(call(c, "0001", "0054", "{'SquidId':" + stage + "}"));
            ok(call(c, "0001", "0055", "{'SquidId':" + stage + "}"));
            // Stage now holds the created name column plus two added by 0054 and 0055, one of them
            // extraction_date.
            assertEquals(3, count("select count(*) from DS_COLUMN where squid_id=?", stage));
            assertEquals(1, count("select count(*) from DS_COLUMN where squid_id=? and name='extraction_date'", stage));
        }
    }

    @Test
    public void transformationsInputsLinksAndTheirDeletes() throws Exception {
        try (FrameClient c = loggedIn()) {
            // A type 1 transformation gets one input when created and a type 2 gets none. Only
            // links add inputs to the latter.
            int upper = createTrans(c, 1, 0);
            int concat = createTrans(c, 2, 0);
            assertEquals(1, inputs(upper));
            assertEquals(0, inputs(concat));
            // 2017/0001 links both reference transformations to concat in one call, giving it two
            // inputs. The reply's ListLink holds the new link ids used further down.
            JSONObject linked = ok(call(c, "2017", "0001", "{'ListTransLink':[" + link(refName, concat) + "," + link(refCity, concat) + "]}"));
            assertEquals(2, inputs(concat));
            // 0001/0004 links a single pair, and the input of upper then names refName as its
            // source.
            ok(call(c, "0001", "0004", "{'TransLink':" + link(refName, upper) + "}"));
            assertEquals(1, fed(upper, refName));
            // an input added, soft-deleted and restored
            JSONObject added = ok(call(c, "2022", "0001", "{'Input':{'transformationId':" + concat + ",'relative_order':2}}"));
            JSONArray all = added.getJSONObject("info").getJSONArray("UpdatedInputs");
            assertEquals(3, all.size());
            // The input just added is the only input of concat without a source, so this query
            // finds exactly its id.
            int id = count("select id from DS_TRAN_INPUTS where transformation_id=? and source_transform_id is null", concat);
            String input = "[{'id':" + id + ",'transformationId':" + concat + "}]";
            ok(call(c, "2022", "0002", "{'ListInputs':" + input + "}"));
            // 2022/0002 marks the input with is_deleted 1 instead of removing the row, and
            // 2022/0003 sets it back to 0.
            assertEquals(1, count("select is_deleted from DS_TRAN_INPUTS where id=?", id));
            ok(call(c, "2022", "0003", "{'ListInputs':" + input + "}"));
            assertEquals(0, count("select is_deleted from DS_TRAN_INPUTS where id=?", id));
            // links deleted, then a transformation
            JSONArray ids = linked.getJSONObject("info").getJSONArray("ListLink");
            String linkIds = "[" + ids.getJSONObject(0).getIntValue("id") + "," + ids.getJSONObject(1).getIntValue("id") + "]";
            // With IsIgnoreInput false, removing a link also removes the input it fed, as the
            // choice test checks by counting inputs.
            ok(call(c, "2004", "0002", "{'ListTransformationLinkId':" + linkIds + ",'IsIgnoreInput':false}"));
            assertEquals(0, count("select count(*) from DS_TRANSFORMATION_LINK where to_transformation_id=?", concat));
            ok(call(c, "2004", "0001", "{'ListTransformation':[{'id':" + concat + "}]}"));
            assertEquals(0, count("select count(*) from DS_TRANSFORMATION where id=?", concat));
            // a link to a transformation that doesn't exist is refused
            JSONObject bad = call(c, "2017", "0001", "{'ListTransLink':[" + link(refName, 99999999) + "]}").json();
            assertEquals(MessageCode.INSERT_ERROR.value(), bad.getIntValue("code"));
            assertEquals(0, count("select count(*) from DS_TRANSFORMATION_LINK where to_transformation_id=99999999"));
        }
    }

    @Test
    public void deletingAColumnTakesItsDownstreamInputs() throws Exception {
        try (FrameClient c = loggedIn()) {
            // concat gets two inputs, one from each reference transformation.
            int concat = createTrans(c, 2, 0);
            ok(call(c, "2017", "0001", "{'ListTransLink':[" + link(refName, concat) + "," + link(refCity, concat) + "]}"));
            int city = count("select id from DS_COLUMN where squid_id=? and name='city'", extract);
            ok(call(c, "2002", "0001", "{'ListColumnId':[" + city + "]}"));
            // Deleting the city column on extract reaches into stage: its reference column and the
            // refCity transformation go, and concat keeps only the input from refName.
            assertEquals(0, count("select count(*) from DS_REFERENCE_COLUMN where column_id=?", city));
            assertEquals(0, count("select count(*) from DS_TRANSFORMATION where id=?", refCity));
            assertEquals(1, inputs(concat));
        }
    }

    @Test
    public void templatesAreListed() throws Exception {
        try (FrameClient c = loggedIn()) {
            JSONArray types = ok(call(c, "1000", "0010", "{}")).getJSONObject("info").getJSONArray("TemplateTypes");
            // 1000/0010 lists the template types; at least two are expected.
            assertTrue(types.toJSONString(), types.size() >= 2);
            // 1000/0009 with type 6 and a count of 2 returns two rows under the key "6".
            JSONObject data = ok(call(c, "1000", "0009", "{'TemplateParms':{'TemplateTypes':[{'id':6}],'TemplateDataCount':2}}"));
            assertEquals(data.toJSONString(), 2, data.getJSONObject("info").getJSONObject("TemplateData").getJSONArray("6").size());
        }
    }

    @Test
    public void draggedColumnsGetFreeNamesAndUpdatesRefuseTakenOnes() throws Exception {
        try (FrameClient c = loggedIn()) {
            String col = "{'name':'name','squid_id':" + stage + ",'data_type':" + NVARCHAR + "}";
            // A column named name is now on stage, so the dragged column below has to take another
            // name.
            ok(call(c, "0001", "0005", "[" + col + "]"));
            // 0001/0033 drags in a second column with the same name. It is stored as name_1 with
            // its own transformation.
            ok(call(c, "0001", "0033", "[{'column':" + col + ",'transformation':{'transtype':0,'output_data_type':10}}]"));
            int dragged = count("select id from DS_COLUMN where squid_id=? and name='name_1'", stage);
            assertEquals(1, count("select count(*) from DS_TRANSFORMATION where squid_id=? and column_id=?", stage, dragged));
            String rename = "{'IsNeedNameCheck':true,'Columns':[{'id':" + dragged + ",'name':'name','squid_id':" + stage + "}]}";
            // Renaming it through 0001/0018 to the taken name, with IsNeedNameCheck, is refused
            // with ERR_COLUMN_DATA_INCOMPLETE, and the row keeps name_1.
            assertEquals(MessageCode.ERR_COLUMN_DATA_INCOMPLETE.value(), call(c, "0001", "0018", rename).json().getIntValue("code"));
            assertEquals(1, count("select count(*) from DS_COLUMN where id=? and name='name_1'", dragged));
            // 0001/0034 reloads stage: the two columns and the two reference columns from flow().
            JSONObject reload = ok(call(c, "0001", "0034", "{'SquidId':" + stage + "}")).getJSONObject("info");
            assertEquals(2, reload.getJSONArray("Columns").size());
            assertEquals(2, reload.getJSONArray("ReferenceColumns").size());
        }
    }

    @Test
    public void referenceColumnsAndTheirGroup() throws Exception {
        try (FrameClient c = loggedIn()) {
            int name = count("select id from DS_COLUMN where squid_id=? and name='name'", extract);
            int city = count("select id from DS_COLUMN where squid_id=? and name='city'", extract);
            // 1000/0033 puts extract's name and city columns onto other as reference columns with
            // group 0. The server places both in one new group and gives each a transformation.
            JSONObject created = ok(call(c, "1000", "0033", "{'ReferenceColumns':[" + ref(name, "name", 1, 0) + "," + ref(city, "city", 2, 0) + "]}"));
            int group = created.getJSONObject("info").getJSONArray("ReferenceColumns").getJSONObject(0).getIntValue("group_id");
            assertEquals(2, count("select count(*) from DS_REFERENCE_COLUMN where reference_squid_id=? and group_id=?", other, group));
            assertEquals(2, count("select count(*) from DS_TRANSFORMATION where squid_id=?", other));
            // 1000/0034 renames the name reference to who.
            ok(call(c, "1000", "0034", "{'ReferenceColumns':[" + ref(name, "who", 1, group) + "]}"));
            // 1000/0036 moves city to order 0, which the next line checks by reading the column at
            // that order.
            ok(call(c, "1000", "0036", "{'ReferenceColumns':[" + ref(city, "city", 0, group) + "]}"));
            assertEquals(city, count("select column_id from DS_REFERENCE_COLUMN where reference_squid_id=? and relative_order=0", other));
            // 0001/0047 sets the group's own relative_order to 3.
            ok(call(c, "0001", "0047", "[{'id':" + group + ",'reference_squid_id':" + other + ",'relative_order':3}]"));
            assertEquals(3, count("select relative_order from DS_REFERENCE_COLUMN_GROUP where id=?", group));
            // 1000/0035 removes the who reference, taking its transformation with it and leaving
            // one on other.
            ok(call(c, "1000", "0035", "{'ReferenceColumns':[" + ref(name, "who", 1, group) + "]}"));
            assertEquals(1, count("select count(*) from DS_TRANSFORMATION where squid_id=?", other));
            // 1000/0003 deletes the whole group together with its references and their
            // transformations.
            ok(call(c, "1000", "0003", "{'GroupId':" + group + "}"));
            assertEquals(0, count("select count(*) from DS_REFERENCE_COLUMN where reference_squid_id=?", other));
            assertEquals(0, count("select count(*) from DS_TRANSFORMATION where squid_id=?", other));
        }
    }

    @Test
    public void transformationsEditedWithTheirInputs() throws Exception {
        try (FrameClient c = loggedIn()) {
            // A type 1 transformation on stage, reused below as a JSON template; output_data_type
            // 10 matches NVARCHAR.
            String upper = "{'squid_id':" + stage + ",'transtype':1,'output_data_type':10,'output_number':1}";
            // 1000/0016 creates the transformation, and 1000/0013 then returns its single input.
            int trans = ok(call(c, "1000", "0016", "{'Transformation':" + upper + "}")).getJSONObject("info").getJSONObject("Transformation").getIntValue("id");
            JSONArray in = ok(call(c, "1000", "0013", "{'TransformationId':" + trans + "}")).getJSONObject("info").getJSONArray("TransformationInputs");
            assertEquals(1, in.size());
            in.getJSONObject(0).put("description", "text");
            // 1000/0015 saves the edited input list back.
            ok(call(c, "1000", "0015", "{'TransformationInputs':" + in + "}"));
            assertEquals(1, count("select count(*) from DS_TRAN_INPUTS where transformation_id=? and description='text'", trans));
            // a new type brings its own inputs: SIMILARITY has two
            ok(call(c, "1000", "0014", "{'Transformation':" + upper.replace("{", "{'id':" + trans + ",").replace("'transtype':1", "'transtype':11") + "}"));
            assertEquals(2, inputs(trans));
            // dragged in with a link from the new one (id 0) or into it
            int fed = ok(call(c, "1000", "0017", "{'Transformation':" + upper + ",'TransformationLinks':[" + link(refName, 0) + "]}"))
                    .getJSONObject("info").getJSONObject("Transformation").getIntValue("id");
            assertEquals(1, fed(fed, refName));
            // 0001/0046 does the same with lists. Its new id is not read here, so the check goes
            // by the source refCity.
            ok(call(c, "0001", "0046", "{'transformations':[" + upper + "],'transformationLinks':[" + link(refCity, 0) + "]}"));
            assertEquals(1, count("select count(*) from DS_TRAN_INPUTS where source_transform_id=?", refCity));
            // a link moved to another source moves the input with it
            int link = count("select id from DS_TRANSFORMATION_LINK where to_transformation_id=?", fed);
            // 0001/0017 moves the link's source to refCity, and the input of fed follows it.
            ok(call(c, "0001", "0017", "[{'id':" + link + ",'from_transformation_id':" + refCity + ",'to_transformation_id':" + fed + ",'in_order':1}]"));
            assertEquals(1, fed(fed, refCity));
            // a column fed by the transformation
            ok(call(c, "0001", "0053", "{'TransformationId':" + fed + ",'ColumnName':'shout'}"));
            int column = count("select id from DS_COLUMN where squid_id=? and name='shout'", stage);
            int vt = count("select id from DS_TRANSFORMATION where squid_id=? and column_id=?", stage, column);
            assertEquals(1, fed(vt, fed));
            // the panel delete: the link and the transformation go, the column's input is cleared
            int out = count("select id from DS_TRANSFORMATION_LINK where to_transformation_id=?", vt);
            // 2004/0003 deletes fed and that link together, so no input anywhere keeps fed as its
            // source.
            ok(call(c, "2004", "0003", "{'ListTransformationId':[" + fed + "],'ListTransformationLinkId':[" + out + "]}"));
            assertEquals(0, count("select count(*) from DS_TRANSFORMATION where id=?", fed));
            assertEquals(0, count("select count(*) from DS_TRAN_INPUTS where source_transform_id=?", fed));
        }
    }

    @Test
    public void choiceTakesTheTypeOfItsFirstInputUntilItsLastLinkGoes() throws Exception {
        try (FrameClient c = loggedIn()) {
            // number is made with output type 4 and choice with 21, so any change in choice's type
            // is visible.
            int number = createTrans(c, 4, 0, 4);
            int choice = createTrans(c, 5, 0, 21);
            JSONArray first = ok(call(c, "2017", "0001", "{'ListTransLink':[" + link(number, choice) + "]}")).getJSONObject("info").getJSONArray("ListLink");
            JSONArray second = ok(call(c, "2017", "0001", "{'ListTransLink':[" + link(refName, choice) + "]}")).getJSONObject("info").getJSONArray("ListLink");
            assertEquals(2, inputs(choice));
            // The first input sets choice's type to number's 4, and the second link, from refName,
            // leaves it unchanged.
            assertEquals(4, outType(choice));
            ok(call(c, "2004", "0002", "{'ListTransformationLinkId':[" + first.getJSONObject(0).getIntValue("id") + "],'IsIgnoreInput':false}"));
            assertEquals(1, inputs(choice));
            // With one link removed and one input left, the type stays 4.
            assertEquals(4, outType(choice));
            ok(call(c, "2004", "0002", "{'ListTransformationLinkId':[" + second.getJSONObject(0).getIntValue("id") + "],'IsIgnoreInput':false}"));
            assertEquals(0, inputs(choice));
            // Once the last link is gone, choice returns to the 21 it was created with.
            assertEquals(21, outType(choice));
        }
    }

    private String ref(int column, String name, int order, int group) {
        // A reference from an extract column onto other, with order and group used as given; group
        // 0 lets the server assign one.
        return "{'column_id':" + column + ",'host_squid_id':" + extract + ",'reference_squid_id':" + other + ",'name':'" + name
                + "','data_type':" + NVARCHAR + ",'relative_order':" + order + ",'group_id':" + group + "}";
    }

    private int createTrans(FrameClient c, int type, int column) throws Exception {
        // Output type defaults to NVARCHAR.
        return createTrans(c, type, column, NVARCHAR);
    }

    private int createTrans(FrameClient c, int type, int column, int outputType) throws Exception {
        // 0001/0003 creates one transformation on stage. Tests pass column 0 for transformations
        // that are not made for a column.
        JSONObject reply = ok(call(c, "0001", "0003", "[{'squid_id':" + stage + ",'column_id':" + column + ",'transtype':" + type
                + ",'output_data_type':" + outputType + ",'output_number':1}]"));
        return reply.getJSONArray("dataList").getJSONObject(0).getIntValue("id");
    }

    private static String link(int from, int to) {
        // in_order is always 1 in these tests.
        return "{'from_transformation_id':" + from + ",'to_transformation_id':" + to + ",'in_order':1}";
    }

    private int fed(int trans, int source) throws Exception {
        // 1 means trans has an input whose source is source, i.e. the link was recorded as an
        // input.
        return count("select count(*) from DS_TRAN_INPUTS where transformation_id=? and source_transform_id=?", trans, source);
    }

    private int outType(int trans) throws Exception {
        // Read through count, which returns the selected value whatever it is.
        return count("select output_data_type from DS_TRANSFORMATION where id=?", trans);
    }

    private int inputs(int trans) throws Exception {
        return count("select count(*) from DS_TRAN_INPUTS where transformation_id=?", trans);
    }

    /** Sends JSON written with single quotes. */
    private static FrameClient.Frame call(FrameClient c, String cmd, String child, String json) throws Exception {
        // Every ' becomes ", so the JSON values here cannot hold an apostrophe.
        return c.call(cmd, child, json.replace('\'', '"'));
    }

    private JSONObject ok(FrameClient.Frame reply) {
        JSONObject body = reply.json();
        assertEquals(reply.body, MessageCode.SUCCESS.value(), body.getIntValue("code"));
        return body;
    }

    private int trans(int squid, int column) throws Exception {
        // Written directly with transformation type 0 and NVARCHAR output; returns the new id.
        return insert("insert into DS_TRANSFORMATION (key, squid_id, column_id, transformation_type_id, output_data_type, output_number)"
                + " values (?, ?, ?, 0, ?, 1)", "DS_TRANSFORMATION", key(), squid, column, NVARCHAR);
    }

    private int squid(int flow, int type, String name) throws Exception {
        // The squid type ids come from the callers in flow().
        return insert("insert into DS_SQUID (key, name, squid_flow_id, squid_type_id) values (?, ?, ?, ?)", "DS_SQUID", key(), name, flow, type);
    }

    private static String key() {
        return UUID.randomUUID().toString();
    }

    private void sql(String sql, Object... params) throws Exception {
        db.execute(sql, Arrays.asList(params));
    }

    /** Runs an insert whose first parameter is a unique key and returns the new row's id. */
    private int insert(String sql, String table, Object... params) throws Exception {
        sql(sql, params);
        // The id is read back by the key in params[0].
        return count("select id from " + table + " where key=?", params[0]);
    }

    private int count(String sql, Object... params) throws Exception {
        // query2Object gives one row as a column-to-value map. Every query here selects a single
        // numeric column, so the map's only value is the result.
        Map<String, Object> row = db.query2Object(sql, Arrays.asList(params));
        return ((Number) row.values().iterator().next()).intValue();
    }
}

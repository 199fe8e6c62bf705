/*
 * Exposes the operations of one database zone: upserts, deletes, object queries, aggregate
 * queries, unsynced-object queries, transactions and snapshot subscriptions. Each validates its
 * arguments in Java and then calls a native method that takes the zone handle mNativeNSHandle.
 * Most public operations check their arguments on the caller's thread, wrap the native work in a
 * Callable handed to m.c, and return the resulting j; subscribeSnapshot instead runs inline and
 * returns a ListenerHandler. Objects reach native code as handles built by generateDataMap, and
 * queries as FetchRequest handles that are destroyed in finally blocks after the native call. A
 * handle of 0 makes checkCloudDBZoneHandle fail, and releaseNSResources puts the zone back into
 * that state.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import c.b.d.a.j;
import c.b.d.a.m;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudDBZone
 *
 * <p>It can be used to execute a CRUD operation and query on the local or cloud database.
 */
public class CloudDBZone {
    private static final String TAG = "CloudDBZone";

    /**
     * Zero marks a zone with no native handle. checkCloudDBZoneHandle rejects it, and
     * releaseNSResources writes it back.
     */
    private static final long INVALID_HANDLE = 0L;

    /**
     * Caps the loop in getCloudDBZoneResult. After five attempts that reach the native transaction
     * without success, runTransaction yields false.
     */
    private static final int MAX_FAILED_COUNT = 5;

    /**
     * Native zone handle passed as the first argument to every native method here. It starts at
     * INVALID_HANDLE and is reset to it by releaseNSResources.
     */
    private long mNativeNSHandle = INVALID_HANDLE;

    /**
     * Returned by getID and cleared to null by releaseNSResources alongside the handle.
     */
    private String mCloudDBZoneID;

    /**
     * Supplies the sync property, which gates transactions, snapshots and the capacity check. It
     * also supplies the persistence flag used by generateNativeHandles.
     */
    private CloudDBZoneConfig mCloudDBZoneConfig = null;

    /**
     * checkSubscribeQuery accepts an inclusive range of condition counts: 1 to 5 pass, while 0 or
     * 6 conditions are rejected.
     */
    private static final int MAX_SUBSCRIBE_FIELD_COUNT = 5;
    private static final int MIN_SUBSCRIBE_FIELD_COUNT = 1;

    /**
     * Shared batch limit for upsert, delete, combined transaction writes and transaction verify
     * objects. A list of 1000 passes; 1001 throws.
     */
    private static final int MAX_OBJECT_LIST_SIZE = 1000;
    /**
     * 2 * 1024 * 1024 = 2,097,152, compared against summed object sizes. A total of 2,097,153
     * fails. It applies in generateNativeHandles only for non-persistent cloud-cache zones, and in
     * verifyTransaction always.
     */
    private static final int MAX_OBJECT_LIST_CAPACITY = 2 * 1024 * 1024;
    /**
     * 5 * 1024 * 1024 = 5,242,880, compared in verifyTransaction against getNeedVerifyObjectsSize,
     * the summed size of objects the transaction must verify.
     */
    private static final int MAX_QUERY_OBJECT_LIST_CAPACITY = 5 * 1024 * 1024;

    /**
     * List of snapshot listener registration objects.
     */
    private final List<ListenerHandler> listenerHandlers = new ArrayList<>();

    /**
     * Given to every ListenerHandler created by subscribeSnapshot; when invoked, it drops that
     * handler from listenerHandlers, which hasSnapshot reads.
     */
    private final ListenerHandler.HandlerRemovalCallback callBack = new ListenerHandler.HandlerRemovalCallback() {
        @Override
        public void onHandlerRemoved(ListenerHandler handler) {
            listenerHandlers.remove(handler);
        }
    };

    /**
     * Stores only the config. The native handle stays 0 and the ID stays null, so operations that
     * check the handle fail until the handle is assigned.
     */
    CloudDBZone(CloudDBZoneConfig config) {
        this.mCloudDBZoneConfig = config;
    }

    /**
     * execute this query and calculate the average of a given field in query results from the local or cloud storage.
     *
     * @param cloudDBZoneQuery query instance.
     * @param fieldName name of the field for query.
     * @param queryPolicy query policy.
     * @return j of {@link Double}, represents average computing result.
     */
    public j<Double> executeAverageQuery(
            final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
            final String fieldName,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        // These checks run before m.c is called, so they act on the caller's thread, before any
        // Callable is built.
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return m
                .c(
                        new Callable<Double>() {
                            @Override
                            public Double call() throws Exception {
                                Double result;
                                // The handle is checked when the Callable runs rather than when
                                // the method is called, so a releaseNSResources in between is
                                // still caught.
                                checkCloudDBZoneHandle();

                                FetchRequest fetchRequest = null;
                                try {
                                    AggregateQueryType aggregateQueryType = AggregateQueryType.AVG;
                                    // Builds a fetch handle for the field with the AVG type.
                                    // Assigning it to the outer variable lets the finally block
                                    // destroy it even if a later step throws.
                                    fetchRequest =
                                            cloudDBZoneQuery.getAggregateFetchRequest(fieldName, aggregateQueryType);
                                    CloudDBZoneQuery.AggregateQueryResult<Number> aggregateQueryResult =
                                            new CloudDBZoneQuery.AggregateQueryResult<>();

                                    // The native call fills aggregateQueryResult in place and
                                    // reports success or failure through the returned int, where 0
                                    // means success.
                                    int errorCode =
                                            nativeAggregateQuery(
                                                    mNativeNSHandle,
                                                    fetchRequest.getFetchHandle(),
                                                    fieldName,
                                                    queryPolicy.getIndex(),
                                                    aggregateQueryType.getCode(),
                                                    aggregateQueryResult);

                                    // Code 83 is tested before the generic nonzero branch, because
                                    // it is also nonzero. Its message adds the index text from
                                    // getIndexByQueryCondition.
                                    if (errorCode == 83) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " with pagination from the local or cloud database failed: "
                                                        + cloudDBZoneQuery.getIndexByQueryCondition()
                                                        + " no such index for query.");
                                    }
                                    // Every other nonzero code becomes an exception built by
                                    // CloudDBUtils with a message naming the aggregate type.
                                    if (errorCode != 0) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " from the local or cloud database failed.");
                                    }

                                    Number average = aggregateQueryResult.getNumberResult();
                                    // A missing result maps to 0d. For example, a null Number
                                    // yields 0.0, and an Integer 7 yields 7.0. This differs from
                                    // executeCountQuery, which passes null through.
                                    result = (average == null) ? 0d : average.doubleValue();
                                    return result;
                                } finally {
                                    // Runs whether the native call returned or an exception was
                                    // thrown. It is guarded because getAggregateFetchRequest may
                                    // throw before the variable is set.
                                    if (fetchRequest != null) {
                                        fetchRequest.destroy();
                                    }
                                }
                            }
                        });
    }

    /**
     * execute this query and count the query results from the local or cloud storage.
     *
     * @param cloudDBZoneQuery query instance.
     * @param fieldName name of the field for query.
     * @param queryPolicy query policy.
     * @return j of {@link Long}, represents count computing result.
     */
    public j<Long> executeCountQuery(
            final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
            final String fieldName,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return m
                .c(
                        new Callable<Long>() {
                            @Override
                            public Long call() throws Exception {
                                Long result;
                                // Same flow as executeAverageQuery with AggregateQueryType.COUNT;
                                // only the result conversion at the end differs.
                                checkCloudDBZoneHandle();

                                FetchRequest fetchRequest = null;
                                try {
                                    AggregateQueryType aggregateQueryType = AggregateQueryType.COUNT;
                                    fetchRequest =
                                            cloudDBZoneQuery.getAggregateFetchRequest(fieldName, aggregateQueryType);
                                    CloudDBZoneQuery.AggregateQueryResult<Number> aggregateQueryResult =
                                            new CloudDBZoneQuery.AggregateQueryResult<>();
                                    int errorCode =
                                            nativeAggregateQuery(
                                                    mNativeNSHandle,
                                                    fetchRequest.getFetchHandle(),
                                                    fieldName,
                                                    queryPolicy.getIndex(),
                                                    aggregateQueryType.getCode(),
                                                    aggregateQueryResult);

                                    if (errorCode == 83) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " with pagination from the local or cloud database failed: "
                                                        + cloudDBZoneQuery.getIndexByQueryCondition()
                                                        + " no such index for query.");
                                    }
                                    if (errorCode != 0) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " from the local or cloud database failed.");
                                    }

                                    Number count = aggregateQueryResult.getNumberResult();
                                    // A null count stays null instead of defaulting to 0. A
                                    // non-null Number is narrowed with longValue, so 42 becomes
                                    // 42L.
                                    result = (count == null) ? null : count.longValue();
                                    return result;
                                } finally {
                                    if (fetchRequest != null) {
                                        fetchRequest.destroy();
                                    }
                                }
                            }
                        });
    }

    /**
     * delete a data object to the CloudDBZone.
     *
     * @param cloudDBZoneObject user defined data object.
     * @return j of {@link Integer}, represents delete computing result(the number of objects deleted).
     */
    public j<Integer> executeDelete(CloudDBZoneObject cloudDBZoneObject) {
        // Wraps the object in a one-element list so that the single-object call goes through the
        // same size, type and capacity rules as a batch.
        CloudDBUtils.checkNotNull(cloudDBZoneObject, "cloudDBZoneObject must be not null.");
        List<CloudDBZoneObject> objectList = new ArrayList<>(1);
        objectList.add(cloudDBZoneObject);
        return executeDelete(objectList);
    }

    /**
     * delete objects from the CloudDBZone.
     *
     * @param objectList object list.
     * @return j of {@link Integer}, represents delete computing result(the number of objects deleted).
     */
    public j<Integer> executeDelete(final List<? extends CloudDBZoneObject> objectList) {
        CloudDBUtils.checkNotNull(objectList, "The object list must not be null.");
        // Checked before m.c, so 1001 objects throw at call time; exactly 1000 is accepted.
        if (objectList.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("ObjectList size is overflow.");
        }
        // Mixed object types are rejected here, which lets the first element's type name stand for
        // the whole batch below.
        if (!CloudDBZoneObjectUtil.isSameObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }

        return m
                .c(
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                // The handle check comes before the empty-list shortcut. An empty
                                // list on a zone with handle 0 therefore throws rather than
                                // returning 0.
                                checkCloudDBZoneHandle();
                                if (objectList.isEmpty()) {
                                    Log.w(TAG, "The object list is empty when executeDelete!");
                                    return 0;
                                }

                                // One native handle slot per object, filled in list order by
                                // generateNativeHandles.
                                long[] objectHandles = new long[objectList.size()];
                                String objectTypeName = objectList.get(0).getObjectTypeName();
                                // May throw IllegalArgumentException after releasing the handles
                                // it made, when an object fails generateDataMap or the batch
                                // exceeds the capacity limit.
                                generateNativeHandles(objectList, objectHandles);

                                Log.i(TAG, "executeDelete: before nativeDelete!");
                                // The native return value is passed through unchanged as the
                                // method's result, the number of objects deleted.
                                int result = nativeDelete(mNativeNSHandle, objectTypeName, objectHandles);
                                Log.i(TAG, "executeDelete exit!");

                                return result;
                            }
                        });
    }

    /**
     * execute this query and obtain the maximum value among query results of the given field in query results
     * from the local or cloud storage.
     *
     * @param cloudDBZoneQuery query instance.
     * @param fieldName name of the field for query.
     * @param queryPolicy query policy.
     * @return j of {@link Number}, represents max computing result.
     */
    public j<Number> executeMaximumQuery(
            final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
            final String fieldName,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return m
                .c(
                        new Callable<Number>() {
                            @Override
                            public Number call() throws Exception {
                                // Same flow as executeAverageQuery with AggregateQueryType.MAX.
                                Number result;

                                checkCloudDBZoneHandle();

                                FetchRequest fetchRequest = null;
                                try {
                                    AggregateQueryType aggregateQueryType = AggregateQueryType.MAX;
                                    fetchRequest =
                                            cloudDBZoneQuery.getAggregateFetchRequest(fieldName, aggregateQueryType);
                                    CloudDBZoneQuery.AggregateQueryResult<Number> aggregateQueryResult =
                                            new CloudDBZoneQuery.AggregateQueryResult<>();
                                    int errorCode =
                                            nativeAggregateQuery(
                                                    mNativeNSHandle,
                                                    fetchRequest.getFetchHandle(),
                                                    fieldName,
                                                    queryPolicy.getIndex(),
                                                    aggregateQueryType.getCode(),
                                                    aggregateQueryResult);

                                    if (errorCode == 83) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " with pagination from the local or cloud database failed: "
                                                        + cloudDBZoneQuery.getIndexByQueryCondition()
                                                        + " no such index for query.");
                                    }
                                    if (errorCode != 0) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " from the local or cloud database failed.");
                                    }

                                    // The Number is returned exactly as the native call stored it.
                                    // It may be null, and its concrete subclass is not converted.
                                    result = aggregateQueryResult.getNumberResult();
                                    return result;
                                } finally {
                                    if (fetchRequest != null) {
                                        fetchRequest.destroy();
                                    }
                                }
                            }
                        });
    }

    /**
     * execute this query and obtain the minimum value among query results of the given field in query results
     * from the local or cloud storage.
     *
     * @param cloudDBZoneQuery query instance.
     * @param fieldName name of the field for query.
     * @param queryPolicy query policy.
     * @return j of {@link Number}, represents min computing result.
     */
    public j<Number> executeMinimalQuery(
            final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
            final String fieldName,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return m
                .c(
                        new Callable<Number>() {
                            @Override
                            public Number call() throws Exception {
                                // Same flow as executeMaximumQuery with AggregateQueryType.MIN;
                                // the result is likewise returned unconverted and possibly null.
                                Number result;

                                checkCloudDBZoneHandle();

                                FetchRequest fetchRequest = null;
                                try {
                                    AggregateQueryType aggregateQueryType = AggregateQueryType.MIN;
                                    fetchRequest =
                                            cloudDBZoneQuery.getAggregateFetchRequest(fieldName, aggregateQueryType);
                                    CloudDBZoneQuery.AggregateQueryResult<Number> aggregateQueryResult =
                                            new CloudDBZoneQuery.AggregateQueryResult<>();
                                    int errorCode =
                                            nativeAggregateQuery(
                                                    mNativeNSHandle,
                                                    fetchRequest.getFetchHandle(),
                                                    fieldName,
                                                    queryPolicy.getIndex(),
                                                    aggregateQueryType.getCode(),
                                                    aggregateQueryResult);

                                    if (errorCode == 83) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " with pagination from the local or cloud database failed: "
                                                        + cloudDBZoneQuery.getIndexByQueryCondition()
                                                        + " no such index for query.");
                                    }
                                    if (errorCode != 0) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " from the local or cloud database failed.");
                                    }

                                    result = aggregateQueryResult.getNumberResult();
                                    return result;
                                } finally {
                                    if (fetchRequest != null) {
                                        fetchRequest.destroy();
                                    }
                                }
                            }
                        });
    }

    /**
     * execute query of data object list.
     *
     * @param cloudDBZoneQuery query instance.
     * @param queryPolicy query policy.
     * @return j of {@link CloudDBZoneSnapshot}, represents query result.
     */
    public <T extends CloudDBZoneObject> j<CloudDBZoneSnapshot<T>> executeQuery(
            final CloudDBZoneQuery<T> cloudDBZoneQuery,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        return m
                .c(
                        new Callable<CloudDBZoneSnapshot<T>>() {
                            @Override
                            public CloudDBZoneSnapshot<T> call() throws Exception {
                                // The handle is checked inside the Callable, before any query
                                // state is built.
                                checkCloudDBZoneHandle();

                                CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                                // The query condition is generated before getFetchRequest, so the
                                // fetch handle reflects the current conditions.
                                cloudDBZoneQuery.generateQueryCondition();

                                FetchRequest fetchRequest = null;
                                try {
                                    fetchRequest = cloudDBZoneQuery.getFetchRequest();
                                    // The object list is bound to the same fetch handle. Its own
                                    // list handle is the target the native query fills.
                                    CloudDBZoneObjectList<T> objectList =
                                            new CloudDBZoneObjectList<>(fetchRequest.getFetchHandle());

                                    // The native call receives the snapshot so it can set snapshot
                                    // fields. The objects themselves are attached afterwards with
                                    // setSnapshotObjects.
                                    int errorCode =
                                            nativeQueryObjectList(
                                                    mNativeNSHandle,
                                                    fetchRequest.getFetchHandle(),
                                                    queryPolicy.getIndex(),
                                                    objectList.getObjectListHandle(),
                                                    snapshot);

                                    Log.i(TAG, "executeQuery after nativeQuery.");
                                    // Both 0 and -4 fall through to building the snapshot; any
                                    // other code throws.
                                    if (errorCode != 0 && errorCode != -4) {
                                        if (errorCode == 83) {
                                            // The list is released before throwing, because it
                                            // will not be attached to a snapshot. The finally
                                            // block still destroys the fetch request.
                                            objectList.release();
                                            throw CloudDBUtils.toExceptionWithMessage(
                                                    errorCode,
                                                    "Query with pagination from the local or cloud database failed: "
                                                            + cloudDBZoneQuery.getIndexByQueryCondition()
                                                            + " no such index for query.");
                                        }

                                        Log.w(TAG, "query from the local or cloud database failed.");
                                        objectList.release();
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode, "Query from the local or cloud database failed.");
                                    }

                                    // The list is attached only after a successful code, so
                                    // callers receive it only through the snapshot.
                                    snapshot.setSnapshotObjects(objectList);
                                    return snapshot;
                                } finally {
                                    if (fetchRequest != null) {
                                        fetchRequest.destroy();
                                    }
                                }
                            }
                        });
    }

    /**
     * query unsynced objects of data object list.
     *
     * @param cloudDBZoneQuery query instance.
     * @return j of {@link CloudDBZoneSnapshot}, represents query result.
     */
    public <T extends CloudDBZoneObject> j<CloudDBZoneSnapshot<T>> executeQueryUnsynced(
            final CloudDBZoneQuery<T> cloudDBZoneQuery) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        return m
                .c(
                        new Callable<CloudDBZoneSnapshot<T>>() {
                            @Override
                            public CloudDBZoneSnapshot<T> call() throws Exception {
                                checkCloudDBZoneHandle();
                                CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();

                                FetchRequest fetchRequest = null;
                                try {
                                    // A paginated query is rejected inside the Callable, after the
                                    // handle check, rather than at call time.
                                    if (cloudDBZoneQuery.getPaginateFlag()) {
                                        throw new IllegalArgumentException(
                                                "The query condition of paginate does not support query unsynced"
                                                        + " objects.");
                                    }

                                    fetchRequest = cloudDBZoneQuery.getFetchRequest();
                                    CloudDBZoneObjectList<T> objectList =
                                            new CloudDBZoneObjectList<>(fetchRequest.getFetchHandle());

                                    // Unlike nativeQueryObjectList, no query policy or snapshot is
                                    // passed; the snapshot flags are set in Java below.
                                    int errorCode =
                                            nativeQueryUnsynced(
                                                    mNativeNSHandle,
                                                    fetchRequest.getFetchHandle(),
                                                    objectList.getObjectListHandle());
                                    // As in executeQuery, 0 and -4 both proceed to build the
                                    // snapshot.
                                    if (errorCode != 0 && errorCode != -4) {
                                        Log.w(TAG, "query unsyncedObjects from the CloudDBZone failed.");
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode, "Query unsyncedObjects from the CloudDBZone failed.");
                                    }

                                    snapshot.setSnapshotObjects(objectList);
                                    // The objects are marked as not coming from the cloud. Pending
                                    // writes are flagged exactly when the list is non-empty: 3
                                    // objects gives true, 0 gives false.
                                    snapshot.setIsFromCloud(false);
                                    snapshot.setHasPendingWrites(objectList.size() != 0);
                                    return snapshot;
                                } finally {
                                    if (fetchRequest != null) {
                                        fetchRequest.destroy();
                                    }
                                }
                            }
                        });
    }

    /**
     * execute this query and calculate summation of given field query results
     * from the local or cloud storage.
     *
     * @param cloudDBZoneQuery query instance.
     * @param fieldName field name of the query results.
     * @param queryPolicy query policy.
     * @return j of {@link Number}, represents sum computing result.
     */
    public j<Number> executeSumQuery(
            final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
            final String fieldName,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return m
                .c(
                        new Callable<Number>() {
                            @Override
                            public Number call() throws Exception {
                                // Same flow as executeAverageQuery with AggregateQueryType.SUM.
                                Number result;
                                checkCloudDBZoneHandle();

                                FetchRequest fetchRequest = null;
                                try {
                                    AggregateQueryType aggregateQueryType = AggregateQueryType.SUM;
                                    fetchRequest =
                                            cloudDBZoneQuery.getAggregateFetchRequest(fieldName, aggregateQueryType);
                                    CloudDBZoneQuery.AggregateQueryResult<Number> aggregateQueryResult =
                                            new CloudDBZoneQuery.AggregateQueryResult<>();
                                    int errorCode =
                                            nativeAggregateQuery(
                                                    mNativeNSHandle,
                                                    fetchRequest.getFetchHandle(),
                                                    fieldName,
                                                    queryPolicy.getIndex(),
                                                    aggregateQueryType.getCode(),
                                                    aggregateQueryResult);

                                    if (errorCode == 83) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " with pagination from the local or cloud database failed: "
                                                        + cloudDBZoneQuery.getIndexByQueryCondition()
                                                        + " no such index for query.");
                                    }
                                    if (errorCode != 0) {
                                        throw CloudDBUtils.toExceptionWithMessage(
                                                errorCode,
                                                "Query "
                                                        + aggregateQueryType.getTypeName()
                                                        + " from the local or cloud database failed.");
                                    }

                                    // The sum is returned unconverted and may be null, unlike the
                                    // average, which defaults to 0d.
                                    result = aggregateQueryResult.getNumberResult();
                                    return result;
                                } finally {
                                    if (fetchRequest != null) {
                                        fetchRequest.destroy();
                                    }
                                }
                            }
                        });
    }

    /**
     * add a data object to the CloudDBZone.
     *
     * @param cloudDBZoneObject user defined data object.
     * @return j of {@link Integer}, represents upsert computing result(the number of objects upsert).
     */
    public j<Integer> executeUpsert(final CloudDBZoneObject cloudDBZoneObject) {
        // Wraps the object in a one-element list so that it passes through the batch checks in
        // executeUpsert(List).
        CloudDBUtils.checkNotNull(cloudDBZoneObject, "cloudDBZoneObject must be not null.");
        List<CloudDBZoneObject> objectList = new ArrayList<>(1);
        objectList.add(cloudDBZoneObject);
        return executeUpsert(objectList);
    }

    /**
     * add data objects to CloudDBZone.
     *
     * @param objectList the object list.
     * @return j of {@link Integer}, represents upsert computing result(the number of objects upsert).
     */
    public j<Integer> executeUpsert(final List<? extends CloudDBZoneObject> objectList) {
        // Same up-front rules as executeDelete(List): not null, at most 1000 objects, and a single
        // object type. Violations throw before m.c is called.
        CloudDBUtils.checkNotNull(objectList, "The object list must not be null.");
        if (objectList.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("ObjectList size is overflow.");
        }
        if (!CloudDBZoneObjectUtil.isSameObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }

        return m
                .c(
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                // The handle is checked before the empty-list shortcut, so an
                                // unopened zone throws even for an empty list.
                                checkCloudDBZoneHandle();

                                if (objectList.isEmpty()) {
                                    Log.w(TAG, "objectList is empty when executeUpsert!");
                                    return 0;
                                }

                                long[] objectHandles = new long[objectList.size()];
                                String objectTypeName = objectList.get(0).getObjectTypeName();
                                // Builds the native handles and enforces the capacity limit for
                                // non-persistent cloud-cache zones, releasing the handles itself
                                // when it throws.
                                generateNativeHandles(objectList, objectHandles);

                                Log.i(TAG, "executeUpsert: before nativeUpsert!");
                                // The native return is passed through as the upserted object
                                // count.
                                int result = nativeUpsert(mNativeNSHandle, objectTypeName, objectHandles);

                                Log.i(TAG, "executeUpsert exit!");
                                return result;
                            }
                        });
    }

    /**
     * Gets the {@link CloudDBZoneConfig} object.
     *
     * @return {@link CloudDBZoneConfig}
     */
    public CloudDBZoneConfig getCloudDBZoneConfig() {
        return mCloudDBZoneConfig;
    }

    /**
     * Package-private accessor for the zone ID; it returns null after releaseNSResources.
     */
    String getID() {
        return mCloudDBZoneID;
    }

    /**
     * True while at least one ListenerHandler from subscribeSnapshot is still in the list.
     */
    boolean hasSnapshot() {
        return !listenerHandlers.isEmpty();
    }

    /**
     * Resets only the Java fields; no native method is called here. Afterwards, operations that
     * call checkCloudDBZoneHandle fail.
     */
    void releaseNSResources() {
        mNativeNSHandle = INVALID_HANDLE;
        mCloudDBZoneID = null;
    }

    /**
     * Same removal that callBack performs. Removing a handler not in the list leaves the list
     * unchanged.
     */
    void remove(ListenerHandler handler) {
        listenerHandlers.remove(handler);
    }

    /**
     * run new transaction.
     *
     * @param function {@link com.huawei.agconnect.cloud.database.Transaction.Function} instance
     * @return j represent transaction result and {@link AGConnectCloudDBException}
     */
    public j<Boolean> runTransaction(
            final com.huawei.agconnect.cloud.database.Transaction.Function function) {
        CloudDBUtils.checkNotNull(function, "function must not be null.");
        // Checked before m.c, so zones whose sync property is not cloud-cache throw at call time.
        if (mCloudDBZoneConfig.getSyncProperty()
                != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            Log.w(TAG, "runTransaction: transaction only support cloud cache mode.");
            throw new IllegalArgumentException("Transaction only support cloud cache mode.");
        }

        return m
                .c(
                        new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // This path does not call checkCloudDBZoneHandle; the native
                                // transaction receives whatever mNativeNSHandle holds when
                                // getTransactionResult runs.
                                return getCloudDBZoneResult(function);
                            }
                        });
    }

    /**
     * subscribe snapshot from the local or cloud storage.
     *
     * @param cloudDBZoneQuery query instance.
     * @param queryPolicy query policy.
     * @param onSnapshotListener OnSnapshotListener instance.
     * @return {@link ListenerHandler}, represent the snapshot or the query result.
     */
    public <T extends CloudDBZoneObject> ListenerHandler subscribeSnapshot(
            final CloudDBZoneQuery<T> cloudDBZoneQuery,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy,
            final OnSnapshotListener<T> onSnapshotListener)
            throws AGConnectCloudDBException {
        // Unlike the execute methods, subscription runs inline rather than through m.c, so every
        // failure below reaches the caller directly.
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(onSnapshotListener, "listener must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");

        // Snapshots require the cloud-cache sync property, the same rule runTransaction applies.
        if (mCloudDBZoneConfig.getSyncProperty()
                != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            Log.w(TAG, "snapshot only support cloud cache mode.");
            throw new IllegalArgumentException("Snapshot only support cloud cache mode.");
        }

        // Local-only policy is rejected; any other policy value continues.
        if (queryPolicy == CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
            Log.w(TAG, "snapshot subscribe not support local only policy.");
            throw new IllegalArgumentException(
                    "Invalid query policy because POLICY_QUERY_FROM_LOCAL_ONLY is not supported.");
        }

        // The handle is checked after the argument and mode checks, so invalid arguments are
        // reported first.
        checkCloudDBZoneHandle();
        // The condition is generated before getFetchRequest, matching executeQuery, so that
        // getQueryCondition reflects it.
        cloudDBZoneQuery.generateQueryCondition();
        FetchRequest request = cloudDBZoneQuery.getFetchRequest();
        try {
            // The generated condition JSON is validated against the subscription rules: 1 to 5
            // conditions, all EqualTo, none on text fields.
            checkSubscribeQuery(request.getQueryCondition());
        } catch (JSONException e) {
            Log.w(TAG, "subscribe snapshot failed.");
            // A malformed condition or a missing key surfaces as an IllegalArgumentException
            // without a message.
            throw new IllegalArgumentException();
        }

        // The snapshot condition is generated only after validation passes.
        request.generateSnapshotCondition();
        // A one-element array lets the native call hand back the listener ID, which is then read
        // from listenerId[0].
        String[] listenerId = new String[1];
        int errorCode =
                nativeAddSnapshotListener(
                        mNativeNSHandle,
                        request.getFetchHandle(),
                        queryPolicy.getIndex(),
                        onSnapshotListener,
                        listenerId);

        // On failure, no ListenerHandler is created or tracked.
        if (errorCode != 0) {
            Log.w(TAG, "register listener failed.");
            throw CloudDBUtils.toExceptionWithMessage(errorCode, "Register listener failed.");
        }

        // The handler captures the current zone handle and the listener ID. It receives callBack
        // so it can remove itself from listenerHandlers.
        ListenerHandler handler = new ListenerHandler(mNativeNSHandle, listenerId[0], callBack);
        // Tracking the handler makes hasSnapshot true until it is removed.
        listenerHandlers.add(handler);

        return handler;
    }

    /**
     * Throws AGConnectCloudDBException with code 3 when the handle is 0. The execute methods call
     * it inside their Callables, and subscribeSnapshot calls it inline.
     */
    private void checkCloudDBZoneHandle() throws AGConnectCloudDBException {
        if (mNativeNSHandle == INVALID_HANDLE) {
            Log.w(TAG, "The cloudDBZone may have not been created or opened.");
            throw new AGConnectCloudDBException(
                    "The cloudDBZone may have not been created or opened.",
                    3);
        }
    }

    private void checkSubscribeQuery(String conditionSpecification) throws JSONException {
        // Throws JSONException if the string is not a JSON object or lacks a queryConditions
        // array; subscribeSnapshot turns that into IllegalArgumentException.
        JSONObject conditionJson = new JSONObject(conditionSpecification);
        JSONArray conditions = conditionJson.getJSONArray("queryConditions");
        int conditionNum = conditions.length();

        // Example: an array of 6 conditions fails here, and so does an empty array. Counts of 1 to
        // 5 go on to the per-condition checks.
        if (conditionNum < MIN_SUBSCRIBE_FIELD_COUNT || conditionNum > MAX_SUBSCRIBE_FIELD_COUNT) {
            Log.w(TAG, "checkSubscribeQuery: invalid condition count: " + conditionNum);
            throw new IllegalArgumentException("Invalid query object. Only support 1 to 5 conditions.");
        }

        for (int i = 0; i < conditionNum; i++) {
            JSONObject condition = conditions.getJSONObject(i);
            // The type must equal EqualTo exactly, with case-sensitive matching. The first
            // condition of any other type ends the check.
            if (!"EqualTo".equals(condition.getString("conditionType"))) {
                Log.w(TAG, "checkSubscribeQuery: not support condition: " + condition.getString("conditionType"));
                throw new IllegalArgumentException("Invalid query object. Only support EqualTo condition.");
            }
            // fieldType is compared as a string against the decimal text of the text field type's
            // code.
            if (String.valueOf(FieldType.OBJECT_FIELD_TYPE_TEXT.getCode())
                    .equals(condition.getString("fieldType"))) {
                Log.w(TAG, "checkSubscribeQuery: not support EqualTo condition on text field.");
                throw new IllegalArgumentException(
                        "Invalid query object. Not support EqualTo condition on text field.");
            }
        }
    }

    /**
     * Fills objectHandles in list order and sums getObjectSize across the objects. On a failure it
     * releases the handles it created; on success, ownership of the handles passes to the caller's
     * native call.
     */
    private void generateNativeHandles(
            final List<? extends CloudDBZoneObject> objectList, final long[] objectHandles) throws AGConnectCloudDBException {
        // A long sum, so adding up to 1000 object sizes does not wrap the way an int might.
        long totalSize = 0;
        int objectCount = objectList.size();

        try {
            for (int index = 0; index < objectCount; index++) {
                CloudDBZoneObject tmpObject = objectList.get(index);
                // Each object builds its own native data map. The handle is stored before the size
                // is added, so a throw from getObjectSize still leaves the handle in the array.
                long handle = tmpObject.generateDataMap(tmpObject);
                objectHandles[index] = handle;
                totalSize += tmpObject.getObjectSize();
            }
        } catch (IllegalArgumentException ex) {
            releaseObjects(objectHandles);
            throw ex;
        }

        // The capacity limit applies only when persistence is disabled and the sync property is
        // cloud-cache; other zones skip the size check.
        if (!mCloudDBZoneConfig.getPersistenceEnabled()
                && mCloudDBZoneConfig.getSyncProperty()
                        == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            // Example: objects summing to 2,097,153 exceed 2,097,152. Every handle is released
            // before the exception, since the native call will not run.
            if (totalSize > MAX_OBJECT_LIST_CAPACITY) {
                releaseObjects(objectHandles);
                throw new IllegalArgumentException("ObjectList capacity is overflow.");
            }
        }
    }

    /**
     * Retries the user's function until a transaction commits or MAX_FAILED_COUNT attempts have
     * run. It returns false immediately if the function returns false. Exceptions from
     * verification or from the native codes 63, 73 and 93 propagate out.
     */
    private Boolean getCloudDBZoneResult(
            final com.huawei.agconnect.cloud.database.Transaction.Function function)
            throws AGConnectCloudDBException {
        // One Transaction object is reused across all attempts and released at the end of each.
        com.huawei.agconnect.cloud.database.Transaction transaction =
                new com.huawei.agconnect.cloud.database.Transaction(this);
        boolean isTransactionSuccess = false;

        int failedTryCount = 0;
        // Example: a native result that is nonzero, but not one of the thrown codes, four times
        // and then 0 gives true on the fifth attempt. Five such failures end the loop with false.
        while (!isTransactionSuccess && failedTryCount < MAX_FAILED_COUNT) {
            try {
                // The user function runs on every attempt, so its reads and writes are rebuilt on
                // each retry.
                if (!function.apply(transaction)) {
                    Log.w(TAG, "call: user function return false , transaction fail.");
                    return false;
                }

                // Size and capacity limits are enforced before any native handle is built for the
                // attempt.
                verifyTransaction(transaction);
                isTransactionSuccess = getTransactionResult(transaction);
                // The counter is incremented after a completed attempt whether or not it
                // succeeded. The loop condition then exits on success or on the fifth attempt.
                failedTryCount++;
            } finally {
                // Release runs after every attempt, including the early false return and any
                // exception.
                transaction.release();
            }
        }

        return isTransactionSuccess;
    }

    /**
     * Builds handles for the objects the transaction must verify, then runs the native
     * transaction. It returns true on code 0 or an empty transaction, returns false on other
     * codes, and throws on codes 63, 73 and 93.
     */
    private boolean getTransactionResult(
            com.huawei.agconnect.cloud.database.Transaction transaction)
            throws AGConnectCloudDBException {
        List<CloudDBZoneObject> queryObjects = transaction.getNeedVerifyObjects();
        int queryObjectCount = queryObjects.size();
        long[] queryHandleArray = new long[queryObjectCount];

        // Handle creation sits inside the try, so a failing generateDataMap still lets the finally
        // block release the handles already made.
        try {
            for (int i = 0; i < queryObjectCount; i++) {
                CloudDBZoneObject tmpObject = queryObjects.get(i);
                long handle = tmpObject.generateDataMap(tmpObject);
                queryHandleArray[i] = handle;
            }

            // An empty transaction counts as success without a native call. Its handles are still
            // non-null here, so the finally block releases them.
            if (transaction.isTransactionEmpty()) {
                Log.i(TAG, "call: nothing need to execute in this transaction, transaction succeed.");
                return true;
            }

            // The verify handles and the transaction's operation list are passed together in a
            // single native call.
            int errCode =
                    nativeRunTransaction(
                            mNativeNSHandle, queryHandleArray, transaction.transactionList);

            // These three codes throw before the handle array is cleared, so the finally block
            // releases the verify handles.
            if (errCode == 63 || errCode == 73 || errCode == 93) {
                throw CloudDBUtils.toException(errCode);
            }
            // Once the native transaction has run, the handles are no longer released here.
            queryHandleArray = null;
            // Only code 0 counts as success. Other codes fall through to return false, which makes
            // getCloudDBZoneResult try again.
            if (errCode == 0) {
                return true;
            }

        } finally {
            // Receives either the live array (empty transaction, thrown codes, creation failure)
            // or null after the native call; releaseObjects ignores null.
            releaseObjects(queryHandleArray);
        }
        return false;
    }

    /**
     * Releases each non-zero handle. Zero entries are skipped because they are unfilled slots in
     * arrays that were only partly populated.
     */
    private void releaseObjects(long[] objects) {
        if (objects == null) {
            return;
        }

        for (long handle : objects) {
            if (handle != 0) {
                CloudDBZoneObject.releaseNativeObject(handle);
            }
        }
    }

    private void verifyTransaction(com.huawei.agconnect.cloud.database.Transaction transaction) {
        int count = 0;
        // Counts objects only in UPSERT and DELETE entries, accumulated across all of them.
        // Example: 600 upserts followed by 500 deletes reaches 1100 on the second entry and
        // throws.
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transaction.transactionList) {
            if (entry.getKey() == com.huawei.agconnect.cloud.database.Transaction.OperationType.UPSERT.getCode()
                    || entry.getKey()
                            == com.huawei.agconnect.cloud.database.Transaction.OperationType.DELETE.getCode()) {
                count += entry.getValue().length;

                if (count > MAX_OBJECT_LIST_SIZE) {
                    throw new IllegalArgumentException("ObjectList size is overflow.");
                }
            }
        }

        // The combined size of transaction objects must not exceed 2,097,152, regardless of the
        // zone's persistence setting.
        if (transaction.getTransactionObjectsSize() > MAX_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("ObjectList capacity is overflow.");
        }

        // Example: 1001 objects to verify fail here even if the write count is within its limit.
        if (transaction.getNeedVerifyObjects().size() > MAX_OBJECT_LIST_SIZE) {
            Log.w(TAG, "Too many query results in the transaction.");
            throw new IllegalArgumentException("Too many query results in the transaction.");
        }

        // The size budget for verify objects is 5,242,880, separate from and larger than the write
        // limit.
        if (transaction.getNeedVerifyObjectsSize() > MAX_QUERY_OBJECT_LIST_CAPACITY) {
            Log.w(TAG, "Query result size overflow in the transaction.");
            throw new IllegalArgumentException("Query result size overflow in the transaction.");
        }
    }

    /**
     * Registers a snapshot listener for the fetch handle under the given policy, returning 0 on
     * success. The listener ID is written into the first element of listenerId.
     */
    private native int nativeAddSnapshotListener(
            long mNativeNSHandle,
            long fetchHandle,
            int queryPolicy,
            OnSnapshotListener<? extends CloudDBZoneObject> listener,
            String[] listenerId);

    /**
     * Deletes the objects behind objectHandles for the given type and returns the count that
     * executeDelete passes back.
     */
    private native int nativeDelete(
            long mNativeNSHandle, String objectTypeName, long[] objectHandles)
            throws AGConnectCloudDBException;

    /**
     * Upserts the objects behind objectHandles for the given type; the return value becomes
     * executeUpsert's result.
     */
    private native int nativeUpsert(
            long mNativeNSHandle, String objectTypeName, long[] objectHandles)
            throws AGConnectCloudDBException;

    /**
     * Fills the object list handle with the unsynced objects matching the fetch handle; 0 and -4
     * are treated as success.
     */
    private native int nativeQueryUnsynced(
            long mNativeNSHandle, long fetchHandle, long objectListHandle);

    /**
     * Fills the object list handle and can set fields on the given snapshot; the returned code is
     * interpreted by executeQuery.
     */
    private native int nativeQueryObjectList(
            long mNativeNSHandle,
            long fetchHandle,
            int queryPolicy,
            long objectListHandle,
            CloudDBZoneSnapshot<?> snapshot)
            throws AGConnectCloudDBException;

    /**
     * Runs the transaction's operation list against the verify handles, returning 0 on success or
     * an error code.
     */
    private native int nativeRunTransaction(
            long mNativeNSHandle,
            long[] queryHandleArray,
            List<AbstractMap.SimpleEntry<Integer, long[]>> transaction);

    /**
     * Computes the aggregate named by queryType over fieldName and stores it in
     * aggregateQueryResult. It returns 0 on success, while 83 is given its own message by the
     * callers.
     */
    private native int nativeAggregateQuery(
            long mNativeNSHandle,
            long fetchHandle,
            String fieldName,
            int queryPolicy,
            int queryType,
            CloudDBZoneQuery.AggregateQueryResult<? extends Number> aggregateQueryResult);
}

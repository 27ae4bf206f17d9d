/*
 * Stores, reads and watches per-version loading progress rows in the versionsLoading table, and
 * pairs each row with its matching versions row. Every suspend method hands its work to Room's
 * coroutine executor, which runs it off the caller and resumes the continuation with the result.
 * Writes use explicit transactions, with endTransaction in a finally block. The two list queries
 * first collect version ids from the cursor, fill them with one bulk lookup in __readVersions, and
 * then build VersionWithLoading items. clearLoadingInfos and updateLoadingInfo have no SQL of
 * their own and call the interface's default implementations.
 */
package annotation.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import app.model.CoverLoadingStatus;
import app.model.ExtendedLoadingStatus;
import app.storage.Converters;

import entity.VersionLoading;
import entity.Version2;
import entity.VersionType;
import entity.VersionWithLoading;

@SuppressWarnings("unchecked")
public final class VersionLoadingDaoImpl implements VersionsLoadingDao {
  /**
   * Database that every statement, cursor and transaction in this class uses; the shared
   * statements and the insertion adapter are bound to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes one VersionLoading row per insert call, using the INSERT OR REPLACE query and bind
   * order defined in the constructor.
   */
  private final EntityInsertionAdapter<VersionLoading> __insertionAdapterOfVersionLoading;

  /**
   * Turns ExtendedLoadingStatus, VersionType and CoverLoadingStatus values into strings for
   * binding, and turns cursor strings back into them; one instance serves all queries here.
   */
  private final Converters __converters = new Converters();

  /**
   * Reusable statement that deletes every versionsLoading row; callers must acquire it and then
   * release it so it returns to the shared pool.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable statement with one parameter, the versionId; deleteLoadingInfo acquires, binds and
   * releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByVersionId;

  public VersionLoadingDaoImpl(@NonNull final RoomDatabase __db) {
    super();
    this.__db = __db;
    // INSERT OR REPLACE means a row that hits a unique or primary key conflict replaces the
    // existing row instead of failing the insert.
    this.__insertionAdapterOfVersionLoading = new EntityInsertionAdapter<VersionLoading>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `versionsLoading` (`versionId`,`isDataLoaded`,`isIndexLoaded`,`pagesLoaded`,`pagesTotal`,`mediaLoaded`,`mediaTotal`,`postSyncInProgress`,`number`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement __statement, @NonNull final VersionLoading entity) {
        // Bind positions 1 to 9 must follow the column order in the INSERT text; booleans are
        // stored as 1 or 0 and read back as nonzero meaning true.
        __statement.bindLong(1, entity.getVersionId());
        __statement.bindLong(2, entity.isDataLoaded() ? 1L : 0L);
        __statement.bindLong(3, entity.isIndexLoaded() ? 1L : 0L);
        __statement.bindLong(4, entity.getPagesLoaded());
        __statement.bindLong(5, entity.getPagesTotal());
        __statement.bindLong(6, entity.getMediaLoaded());
        __statement.bindLong(7, entity.getMediaTotal());
        __statement.bindLong(8, entity.getPostSyncInProgress() ? 1L : 0L);
        __statement.bindLong(9, entity.getNumber());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM versionsLoading";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByVersionId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM versionsLoading WHERE versionId = ?";
        return _query;
      }
    };
  }

  /**
   * Suspends until the row is written; passing true runs the callable in a transaction context on
   * Room's write executor.
   */
  @Override
  public Object insertLoadingInfo(final VersionLoading versionLoading,
      final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Room's adapter expects an open transaction; if insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfVersionLoading.insert(versionLoading);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Deletes the loading row whose versionId matches; a missing id deletes nothing and still
   * completes normally.
   */
  @Override
  public Object deleteLoadingInfo(final long versionId, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction opens, and released
        // only after endTransaction, so it goes back to the pool even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVersionId.acquire();
        _stmt.bindLong(1, versionId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByVersionId.release(_stmt);
        }
      }
    }, arg1);
  }

  /**
   * withTransaction wraps the interface default implementation, so every read and write it
   * performs for the given ids commits or rolls back as one unit.
   */
  @Override
  public Object clearLoadingInfos(final long[] ids, final Continuation<? super Unit> arg1) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) ->
        VersionsLoadingDao.DefaultImpls.clearLoadingInfos(VersionLoadingDaoImpl.this, ids, __cont),
        arg1);
  }

  /**
   * Despite the method name, the result is the largest value in the number column, not a row
   * count; with numbers 1, 2 and 5 it returns 5, and with no rows it returns null.
   */
  @Override
  public Object countLoadingInfos(final Continuation<? super Integer> arg0) {
    final String _sql = "SELECT MAX(number) FROM versionsLoading";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate SELECT always gives one row, so the isNull branch is what yields null for
          // an empty table; the else branch covers a cursor with no rows at all.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  /**
   * Returns the loading row for one versionId, or null when none exists.
   */
  @Override
  public Object getLoadingInfo(final long versionId,
      final Continuation<? super VersionLoading> arg1) {
    final String _sql = "SELECT * FROM versionsLoading WHERE versionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VersionLoading>() {
      @Override
      @Nullable
      public VersionLoading call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, and getColumnIndexOrThrow throws if the table
          // lacks a column, so a schema mismatch surfaces here.
          final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
          final int _cursorIndexOfIsDataLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDataLoaded");
          final int _cursorIndexOfIsIndexLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isIndexLoaded");
          final int _cursorIndexOfPagesLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "pagesLoaded");
          final int _cursorIndexOfPagesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "pagesTotal");
          final int _cursorIndexOfMediaLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLoaded");
          final int _cursorIndexOfMediaTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTotal");
          final int _cursorIndexOfPostSyncInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "postSyncInProgress");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final VersionLoading _result;
          // Only the first row is read; any further matching rows are ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpVersionId;
            _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
            final boolean _tmpIsDataLoaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDataLoaded);
            // Integer flags are stored as 0 or 1; any nonzero value maps to true.
            _tmpIsDataLoaded = (_tmp != 0);
            final boolean _tmpIsIndexLoaded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsIndexLoaded);
            _tmpIsIndexLoaded = (_tmp_1 != 0);
            final int _tmpPagesLoaded;
            _tmpPagesLoaded = _cursor.getInt(_cursorIndexOfPagesLoaded);
            final int _tmpPagesTotal;
            _tmpPagesTotal = _cursor.getInt(_cursorIndexOfPagesTotal);
            final int _tmpMediaLoaded;
            _tmpMediaLoaded = _cursor.getInt(_cursorIndexOfMediaLoaded);
            final int _tmpMediaTotal;
            _tmpMediaTotal = _cursor.getInt(_cursorIndexOfMediaTotal);
            final boolean _tmpPostSyncInProgress;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPostSyncInProgress);
            _tmpPostSyncInProgress = (_tmp_2 != 0);
            final int _tmpNumber;
            _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
            _result = new VersionLoading(_tmpVersionId,_tmpIsDataLoaded,_tmpIsIndexLoaded,_tmpPagesLoaded,_tmpPagesTotal,_tmpMediaLoaded,_tmpMediaTotal,_tmpPostSyncInProgress,_tmpNumber);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  /**
   * Each boxed parameter can be null; handling of nulls and the actual write are done entirely by
   * the interface default implementation, with this instance passed as the DAO to use.
   */
  @Override
  public Object updateLoadingInfo(final long versionId, final Boolean isDataLoaded,
      final Boolean isIndexLoaded, final Integer pagesLoaded, final Integer pagesTotal,
      final Integer mediaLoaded, final Integer mediaTotal, final Boolean postSyncInProgress,
      final Continuation<? super Unit> arg8) {
    return VersionsLoadingDao.DefaultImpls.updateLoadingInfo(VersionLoadingDaoImpl.this, versionId, isDataLoaded, isIndexLoaded, pagesLoaded, pagesTotal, mediaLoaded, mediaTotal, postSyncInProgress, arg8);
  }

  /**
   * Emits a fresh list whenever the versions or versionsLoading tables change, ordered by number;
   * each item pairs a loading row with its Version2, or with null if no versions row has that id.
   */
  @Override
  public Flow<List<VersionWithLoading>> observeLoadingInfos() {
    final String _sql = "SELECT * FROM versionsLoading ORDER BY number";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are listed because each item also depends on versions rows, and a change to
    // either must trigger a new emission.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"versions","versionsLoading"},new Callable<List<VersionWithLoading>>() {
      @Override
      @NonNull
      public List<VersionWithLoading> call() throws Exception {
        // One transaction covers the loading-row query and the versions lookup, so both passes
        // read the same data.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
            final int _cursorIndexOfIsDataLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDataLoaded");
            final int _cursorIndexOfIsIndexLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isIndexLoaded");
            final int _cursorIndexOfPagesLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "pagesLoaded");
            final int _cursorIndexOfPagesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "pagesTotal");
            final int _cursorIndexOfMediaLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLoaded");
            final int _cursorIndexOfMediaTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTotal");
            final int _cursorIndexOfPostSyncInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "postSyncInProgress");
            final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
            // Two passes over the cursor: the first collects versionIds as keys, __readVersions
            // fills all of them with one bulk query, and the second builds the items. This avoids
            // a separate query per row.
            final LongSparseArray<Version2> _collectionVersion = new LongSparseArray<Version2>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfVersionId);
              // Null is a placeholder to be replaced by __readVersions; duplicate versionIds
              // collapse into one key.
              _collectionVersion.put(_tmpKey, null);
            }
            // Rewinds to before the first row so the next moveToNext loop starts again at row 0.
            _cursor.moveToPosition(-1);
            __readVersions(_collectionVersion);
            // getCount sizes the list exactly, since each cursor row produces one item.
            final List<VersionWithLoading> _result = new ArrayList<VersionWithLoading>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final VersionWithLoading _item;
              final VersionLoading _tmpVersionLoading;
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
              final boolean _tmpIsDataLoaded;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsDataLoaded);
              _tmpIsDataLoaded = (_tmp != 0);
              final boolean _tmpIsIndexLoaded;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsIndexLoaded);
              _tmpIsIndexLoaded = (_tmp_1 != 0);
              final int _tmpPagesLoaded;
              _tmpPagesLoaded = _cursor.getInt(_cursorIndexOfPagesLoaded);
              final int _tmpPagesTotal;
              _tmpPagesTotal = _cursor.getInt(_cursorIndexOfPagesTotal);
              final int _tmpMediaLoaded;
              _tmpMediaLoaded = _cursor.getInt(_cursorIndexOfMediaLoaded);
              final int _tmpMediaTotal;
              _tmpMediaTotal = _cursor.getInt(_cursorIndexOfMediaTotal);
              final boolean _tmpPostSyncInProgress;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfPostSyncInProgress);
              _tmpPostSyncInProgress = (_tmp_2 != 0);
              final int _tmpNumber;
              _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
              _tmpVersionLoading = new VersionLoading(_tmpVersionId,_tmpIsDataLoaded,_tmpIsIndexLoaded,_tmpPagesLoaded,_tmpPagesTotal,_tmpMediaLoaded,_tmpMediaTotal,_tmpPostSyncInProgress,_tmpNumber);
              // Yields null when __readVersions found no versions row for this id and left the
              // placeholder in place.
              final Version2 _tmpVersion = _collectionVersion.get(_cursor.getLong(_cursorIndexOfVersionId));
              _item = new VersionWithLoading(_tmpVersionLoading,_tmpVersion);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The flow reuses one acquired query for every emission, so it is released only when this
      // callable is garbage-collected, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Joins loading rows with versions filtered by loadingStatus; the outer SELECT keeps only the
   * nine loading columns, which fixes their cursor positions at 0 to 8.
   */
  @Override
  public Object getLoadingInfosByState(final ExtendedLoadingStatus loadingStatus,
      final Continuation<? super List<VersionWithLoading>> arg1) {
    final String _sql = "SELECT `versionId`, `isDataLoaded`, `isIndexLoaded`, `pagesLoaded`, `pagesTotal`, `mediaLoaded`, `mediaTotal`, `postSyncInProgress`, `number` FROM (SELECT * FROM versionsLoading INNER JOIN versions ON versionsLoading.versionId = versions.id WHERE loadingStatus = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status is bound as its converter string; if the converter returns null, the bound NULL
    // makes the equality test never true, so the list comes back empty.
    final String _tmp = __converters.fromExtendedLoadingStatus(loadingStatus);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // True is passed here because the callable opens its own transaction.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<VersionWithLoading>>() {
      @Override
      @NonNull
      public List<VersionWithLoading> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final LongSparseArray<Version2> _collectionVersion = new LongSparseArray<Version2>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              // Position 0 is versionId, the first column of the outer SELECT.
              _tmpKey = _cursor.getLong(0);
              _collectionVersion.put(_tmpKey, null);
            }
            _cursor.moveToPosition(-1);
            __readVersions(_collectionVersion);
            final List<VersionWithLoading> _result = new ArrayList<VersionWithLoading>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final VersionWithLoading _item;
              final VersionLoading _tmpVersionLoading;
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(0);
              final boolean _tmpIsDataLoaded;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(1);
              _tmpIsDataLoaded = (_tmp_1 != 0);
              final boolean _tmpIsIndexLoaded;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(2);
              _tmpIsIndexLoaded = (_tmp_2 != 0);
              final int _tmpPagesLoaded;
              _tmpPagesLoaded = _cursor.getInt(3);
              final int _tmpPagesTotal;
              _tmpPagesTotal = _cursor.getInt(4);
              final int _tmpMediaLoaded;
              _tmpMediaLoaded = _cursor.getInt(5);
              final int _tmpMediaTotal;
              _tmpMediaTotal = _cursor.getInt(6);
              final boolean _tmpPostSyncInProgress;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(7);
              _tmpPostSyncInProgress = (_tmp_3 != 0);
              final int _tmpNumber;
              _tmpNumber = _cursor.getInt(8);
              _tmpVersionLoading = new VersionLoading(_tmpVersionId,_tmpIsDataLoaded,_tmpIsIndexLoaded,_tmpPagesLoaded,_tmpPagesTotal,_tmpMediaLoaded,_tmpMediaTotal,_tmpPostSyncInProgress,_tmpNumber);
              // As in observeLoadingInfos, a versionId with no filled entry gives a null Version2.
              final Version2 _tmpVersion = _collectionVersion.get(_cursor.getLong(0));
              _item = new VersionWithLoading(_tmpVersionLoading,_tmpVersion);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The query is released inside the callable, so each call of this method acquires its
            // own query and uses it once.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Fills the values of _map in place: each key is a versions id, and its value becomes the
   * Version2 read for that id. Keys with no matching row keep their null value, and an empty map
   * returns at once without touching the database.
   */
  private void __readVersions(@NonNull final LongSparseArray<Version2> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // SQLite allows at most 999 bound parameters, so larger key sets are read in chunks
    if (_map.size() > 999) {
      // With 2500 keys, this loop calls itself on chunks of 999, 999 and 502 keys, each small
      // enough for one IN query.
      LongSparseArray<Version2> _tmpInnerMap = new LongSparseArray<Version2>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __readVersions(_tmpInnerMap);
          // Copies the filled chunk's values back into the caller's map under the same keys.
          _map.putAll(_tmpInnerMap);
          // create new container
          _tmpInnerMap = new LongSparseArray<Version2>(999);
          // Resets the chunk counter so the next 999 keys start a new chunk.
          _tmpIndex = 0;
        }
      }
      // Reads the last chunk that fell short of 999 keys; when the total is an exact multiple of
      // 999, nothing is left over and this is skipped.
      if (_tmpIndex > 0) {
        __readVersions(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The column order here must match the fixed indices 0 to 30 assigned after the query runs.
    _stringBuilder.append("SELECT `id`,`documentId`,`revision`,`own`,`hasProduct`,`concurrentOnly`,`title`,`titleShort`,`subtitle`,`description`,`extension`,`edition`,`editionShort`,`authors`,`isbn`,`shopUrl`,`trial`,`toSale`,`pod`,`numberOfPages`,`pdfSize`,`trialPdfSize`,`printShop`,`publisherName`,`language`,`series`,`type`,`isFavorite`,`coverLoadingStatus`,`loadingStatus`,`lastPage` FROM `versions` WHERE `id` IN (");
    final int _inputSize = _map.size();
    // Adds one ? placeholder per key, separated by commas, so with 3 keys the IN list is (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count, because each key binds to exactly one placeholder.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the cursor has no id column, the method returns and every value in the map stays null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Positions are fixed rather than looked up, which holds only while the SELECT list above
      // keeps this order.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfDocumentId = 1;
      final int _cursorIndexOfRevision = 2;
      final int _cursorIndexOfOwn = 3;
      final int _cursorIndexOfHasProduct = 4;
      final int _cursorIndexOfConcurrentOnly = 5;
      final int _cursorIndexOfTitle = 6;
      final int _cursorIndexOfTitleShort = 7;
      final int _cursorIndexOfSubtitle = 8;
      final int _cursorIndexOfDescription = 9;
      final int _cursorIndexOfExtension = 10;
      final int _cursorIndexOfEdition = 11;
      final int _cursorIndexOfEditionShort = 12;
      final int _cursorIndexOfAuthors = 13;
      final int _cursorIndexOfIsbn = 14;
      final int _cursorIndexOfShopUrl = 15;
      final int _cursorIndexOfTrial = 16;
      final int _cursorIndexOfToSale = 17;
      final int _cursorIndexOfPod = 18;
      final int _cursorIndexOfNumberOfPages = 19;
      final int _cursorIndexOfPdfSize = 20;
      final int _cursorIndexOfTrialPdfSize = 21;
      final int _cursorIndexOfPrintShop = 22;
      final int _cursorIndexOfPublisherName = 23;
      final int _cursorIndexOfLanguage = 24;
      final int _cursorIndexOfSeries = 25;
      final int _cursorIndexOfType = 26;
      final int _cursorIndexOfIsFavorite = 27;
      final int _cursorIndexOfCoverLoadingStatus = 28;
      final int _cursorIndexOfLoadingStatus = 29;
      final int _cursorIndexOfLastPage = 30;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Skips any row whose id is not a requested key.
        if (_map.containsKey(_tmpKey)) {
          final Version2 _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpDocumentId;
          _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
          final int _tmpRevision;
          _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
          final boolean _tmpOwn;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfOwn);
          _tmpOwn = _tmp != 0;
          final boolean _tmpHasProduct;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfHasProduct);
          _tmpHasProduct = _tmp_1 != 0;
          final boolean _tmpConcurrentOnly;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
          _tmpConcurrentOnly = _tmp_2 != 0;
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpTitleShort;
          if (_cursor.isNull(_cursorIndexOfTitleShort)) {
            _tmpTitleShort = null;
          } else {
            _tmpTitleShort = _cursor.getString(_cursorIndexOfTitleShort);
          }
          final String _tmpSubtitle;
          if (_cursor.isNull(_cursorIndexOfSubtitle)) {
            _tmpSubtitle = null;
          } else {
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
          }
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpExtension;
          if (_cursor.isNull(_cursorIndexOfExtension)) {
            _tmpExtension = null;
          } else {
            _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
          }
          final String _tmpEdition;
          if (_cursor.isNull(_cursorIndexOfEdition)) {
            _tmpEdition = null;
          } else {
            _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
          }
          final String _tmpEditionShort;
          if (_cursor.isNull(_cursorIndexOfEditionShort)) {
            _tmpEditionShort = null;
          } else {
            _tmpEditionShort = _cursor.getString(_cursorIndexOfEditionShort);
          }
          final String _tmpAuthors;
          if (_cursor.isNull(_cursorIndexOfAuthors)) {
            _tmpAuthors = null;
          } else {
            _tmpAuthors = _cursor.getString(_cursorIndexOfAuthors);
          }
          final String _tmpIsbn;
          if (_cursor.isNull(_cursorIndexOfIsbn)) {
            _tmpIsbn = null;
          } else {
            _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
          }
          final String _tmpShopUrl;
          if (_cursor.isNull(_cursorIndexOfShopUrl)) {
            _tmpShopUrl = null;
          } else {
            _tmpShopUrl = _cursor.getString(_cursorIndexOfShopUrl);
          }
          final boolean _tmpTrial;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfTrial);
          _tmpTrial = _tmp_3 != 0;
          final boolean _tmpToSale;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfToSale);
          _tmpToSale = _tmp_4 != 0;
          final boolean _tmpPod;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfPod);
          _tmpPod = _tmp_5 != 0;
          final long _tmpNumberOfPages;
          _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
          final Long _tmpPdfSize;
          // pdfSize and trialPdfSize are nullable Longs, so SQL NULL stays null here instead of
          // becoming 0.
          if (_cursor.isNull(_cursorIndexOfPdfSize)) {
            _tmpPdfSize = null;
          } else {
            _tmpPdfSize = _cursor.getLong(_cursorIndexOfPdfSize);
          }
          final Long _tmpTrialPdfSize;
          if (_cursor.isNull(_cursorIndexOfTrialPdfSize)) {
            _tmpTrialPdfSize = null;
          } else {
            _tmpTrialPdfSize = _cursor.getLong(_cursorIndexOfTrialPdfSize);
          }
          final boolean _tmpPrintShop;
          final int _tmp_6;
          _tmp_6 = _cursor.getInt(_cursorIndexOfPrintShop);
          _tmpPrintShop = _tmp_6 != 0;
          final String _tmpPublisherName;
          if (_cursor.isNull(_cursorIndexOfPublisherName)) {
            _tmpPublisherName = null;
          } else {
            _tmpPublisherName = _cursor.getString(_cursorIndexOfPublisherName);
          }
          final String _tmpLanguage;
          if (_cursor.isNull(_cursorIndexOfLanguage)) {
            _tmpLanguage = null;
          } else {
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
          }
          final String _tmpSeries;
          if (_cursor.isNull(_cursorIndexOfSeries)) {
            _tmpSeries = null;
          } else {
            _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
          }
          final VersionType _tmpType;
          final String _tmp_7;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _cursor.getString(_cursorIndexOfType);
          }
          // Enum-like columns are read as strings (null when NULL) and turned into model values by
          // the converters.
          _tmpType = __converters.toVersionType(_tmp_7);
          final boolean _tmpIsFavorite;
          final int _tmp_8;
          _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
          _tmpIsFavorite = _tmp_8 != 0;
          final CoverLoadingStatus _tmpCoverLoadingStatus;
          final String _tmp_9;
          if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
          }
          _tmpCoverLoadingStatus = __converters.toCoverLoadingStatus(_tmp_9);
          final ExtendedLoadingStatus _tmpLoadingStatus;
          final String _tmp_10;
          if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
          }
          _tmpLoadingStatus = __converters.toExtendedLoadingStatus(_tmp_10);
          final int _tmpLastPage;
          _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
          _item_1 = new Version2(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
          // Replaces the null placeholder for this id with the built Version2.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reports an empty list of converters to be supplied from outside; the Converters instance used
   * here is created directly in its field.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

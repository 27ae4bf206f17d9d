/*
 * Stores and reads rows of the SQLite `versions` table, turning each 31-column row into a Version2
 * and back, and can also attach that version's `pageToVersion` rows as a VersionWithPages. Writes
 * run inside a callable passed to f_2.c with `true`, and wrap their statement work between db.e()
 * and db.i(), with db.C() reached only when the work does not throw. Reads go through f_2.a, which
 * also receives the table list {"versions"}, or through f_2.b, which also receives a
 * CancellationSignal. Enum-like fields and page info are stored as strings through one shared
 * Converters instance, so the to/from converter pairs must stay consistent with each other.
 * getVersionState is the only read that runs inside the db.e()/db.i() bracket, because it issues a
 * second query through attachPages.
 */
package annotation.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import entity.Version2;
import entity.VersionPage;
import entity.VersionType;
import entity.VersionWithPages;

import app.model.CoverLoadingStatus;
import app.model.ExtendedLoadingStatus;
import app.model.PageInfo;

import q.e_2;

import app.storage.Converters;

import x5.f_2;
import x5.k_2;

import z5.b_2;
import z5.d_2;

/**
 * Implements VersionsDao over the database held in `db`. Every cached statement and adapter is
 * created once in the constructor and then reused by the methods. Each query-building method makes
 * a fresh statement per call. Column names in the SQL text must match the keys passed to z5.a_2.e,
 * and the Version2 constructor argument order.
 */
@SuppressWarnings({"unchecked", "checkstyle:all"})
public final class VersionDaoImpl implements VersionsDao {
  // The one database object shared by every adapter, cached statement and query in this class.
  // Each transaction bracket calls e(), C() and i() on it, and updateVersionsDownloaded also calls
  // f() on it.
  private final x5.w_2 db;

  // Used by insertVersions only. Its SQL uses INSERT OR IGNORE, so a row that would break a table
  // constraint is skipped instead of replacing the stored one.
  private final k_2<Version2> insertAdapter;

  // Used by updateVersions only. Its binder fills 32 positions: 31 for the SET list and a final
  // one for the WHERE id.
  private final x5.j_2<Version2> updateAdapter;

  // Cached statement used by deleteVersion. It takes exactly one argument, the version id.
  private final x5.d0_2 deleteStatement;

  // Cached statement used by updateVersion. The cover status string goes at position 1 and the
  // version id at position 2.
  private final x5.d0_2 coverLoadingStatusStatement;

  // Cached statement used by updateVersionState. It has the same two-slot layout as the cover
  // statement, but writes the loadingStatus column.
  private final x5.d0_2 loadingStatusStatement;

  // Cached statement used by updateVersionProgress. The new lastPage value goes at position 1 and
  // the id at position 2.
  private final x5.d0_2 lastPageStatement;

  // Created once with the DAO and shared by all binders and row readers. Whatever string a from*
  // method produces must be accepted by the matching to* method, or stored rows will not read back
  // as the same values.
  private final Converters converters = new Converters();

  // Takes the database and builds all six statement holders up front. Each holder only overrides
  // e() to return its SQL text, and the two entity adapters also override i() to fill the
  // placeholders from a Version2.
  public VersionDaoImpl(x5.w_2 __db) {
    this.db = __db;
    // Anonymous subclass whose e() supplies the insert SQL and whose i() supplies the per-entity
    // values in column order.
    this.insertAdapter = new k_2<Version2>(__db) {
      @Override
      public String e() {
        // The 31 column names and the 31 question marks line up one to one. Adding a column to
        // Version2 means adding a name here, a placeholder here, and a position in i() below, all
        // in the same order.
        return "INSERT OR IGNORE INTO `versions` (`id`,`documentId`,`revision`,`own`,`hasProduct`,`concurrentOnly`,`title`,`titleShort`,`subtitle`,`description`,`extension`,`edition`,`editionShort`,`authors`,`isbn`,`shopUrl`,`trial`,`toSale`,`pod`,`numberOfPages`,`pdfSize`,`trialPdfSize`,`printShop`,`publisherName`,`language`,`series`,`type`,`isFavorite`,`coverLoadingStatus`,`loadingStatus`,`lastPage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills positions 1 to 31 in the order of the INSERT column list. Primitive fields are
      // always passed through O. Nullable strings and converted values pick i0 when null and x
      // otherwise, so no null is ever handed to x or O.
      @Override
      public void i(final b6.k_2 statement, final Version2 entity) {
        statement.O(1, entity.getId());
        statement.O(2, entity.getDocumentId());
        statement.O(3, entity.getRevision());
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The row readers
        // turn any non-zero value back into true.
        final int _tmp = entity.getOwn() ? 1 : 0;
        statement.O(4, _tmp);
        final int _tmp_1 = entity.getHasProduct() ? 1 : 0;
        statement.O(5, _tmp_1);
        final int _tmp_2 = entity.getConcurrentOnly() ? 1 : 0;
        statement.O(6, _tmp_2);
        // Every nullable String field follows this same branch: a null title goes to i0 at its
        // position and a present one goes to x. For example, a Version2 with a title but no
        // titleShort sends position 7 to x and position 8 to i0.
        if (entity.getTitle() == null) {
          statement.i0(7);
        } else {
          statement.x(7, entity.getTitle());
        }
        if (entity.getTitleShort() == null) {
          statement.i0(8);
        } else {
          statement.x(8, entity.getTitleShort());
        }
        if (entity.getSubtitle() == null) {
          statement.i0(9);
        } else {
          statement.x(9, entity.getSubtitle());
        }
        if (entity.getDescription() == null) {
          statement.i0(10);
        } else {
          statement.x(10, entity.getDescription());
        }
        if (entity.getExtension() == null) {
          statement.i0(11);
        } else {
          statement.x(11, entity.getExtension());
        }
        if (entity.getEdition() == null) {
          statement.i0(12);
        } else {
          statement.x(12, entity.getEdition());
        }
        if (entity.getEditionShort() == null) {
          statement.i0(13);
        } else {
          statement.x(13, entity.getEditionShort());
        }
        if (entity.getAuthors() == null) {
          statement.i0(14);
        } else {
          statement.x(14, entity.getAuthors());
        }
        if (entity.getIsbn() == null) {
          statement.i0(15);
        } else {
          statement.x(15, entity.getIsbn());
        }
        if (entity.getShopUrl() == null) {
          statement.i0(16);
        } else {
          statement.x(16, entity.getShopUrl());
        }
        final int _tmp_3 = entity.getTrial() ? 1 : 0;
        statement.O(17, _tmp_3);
        final int _tmp_4 = entity.getToSale() ? 1 : 0;
        statement.O(18, _tmp_4);
        final int _tmp_5 = entity.getPod() ? 1 : 0;
        statement.O(19, _tmp_5);
        // numberOfPages is a primitive long and never null, so it goes straight to O without a
        // null check, unlike pdfSize below.
        statement.O(20, entity.getNumberOfPages());
        // pdfSize is a boxed Long. The null check has to come first, because passing a null Long
        // to O would unbox it and throw a NullPointerException.
        if (entity.getPdfSize() == null) {
          statement.i0(21);
        } else {
          statement.O(21, entity.getPdfSize());
        }
        if (entity.getTrialPdfSize() == null) {
          statement.i0(22);
        } else {
          statement.O(22, entity.getTrialPdfSize());
        }
        final int _tmp_6 = entity.getPrintShop() ? 1 : 0;
        statement.O(23, _tmp_6);
        if (entity.getPublisherName() == null) {
          statement.i0(24);
        } else {
          statement.x(24, entity.getPublisherName());
        }
        if (entity.getLanguage() == null) {
          statement.i0(25);
        } else {
          statement.x(25, entity.getLanguage());
        }
        if (entity.getSeries() == null) {
          statement.i0(26);
        } else {
          statement.x(26, entity.getSeries());
        }
        // The VersionType is first turned into a string by the shared converter. That result may
        // be null, for example when the type itself is null, and then position 27 takes the i0
        // branch.
        final String _tmp_7 = converters.fromVersionType(entity.getType());
        if (_tmp_7 == null) {
          statement.i0(27);
        } else {
          statement.x(27, _tmp_7);
        }
        final int _tmp_8 = entity.isFavorite() ? 1 : 0;
        statement.O(28, _tmp_8);
        // Same pattern as the type column: the cover status is converted to a string at position
        // 29, and a null conversion result goes to i0.
        final String _tmp_9 = converters.fromCoverLoadingStatus(entity.getCoverLoadingStatus());
        if (_tmp_9 == null) {
          statement.i0(29);
        } else {
          statement.x(29, _tmp_9);
        }
        // The loading status is converted with the same converter method that the queries use for
        // their loadingStatus filters. Stored values and filter arguments therefore compare as
        // identical strings.
        final String _tmp_10 = converters.fromLoadingStatus(entity.getLoadingStatus());
        if (_tmp_10 == null) {
          statement.i0(30);
        } else {
          statement.x(30, _tmp_10);
        }
        // lastPage is a primitive int, so it always goes to O. A Version2 cannot carry a missing
        // page number into this column.
        statement.O(31, entity.getLastPage());
      }
    };
    // Anonymous subclass for the update path. Its i() repeats the insert binder for positions 1 to
    // 31 and adds the id again at position 32.
    this.updateAdapter = new x5.j_2<Version2>(__db) {
      @Override
      public String e() {
        // OR REPLACE applies when the new values clash with a constraint: SQLite deletes the
        // conflicting rows and then completes the update. The WHERE clause matches on the entity's
        // own id, which is also written back unchanged as the first SET value.
        return "UPDATE OR REPLACE `versions` SET `id` = ?,`documentId` = ?,`revision` = ?,`own` = ?,`hasProduct` = ?,`concurrentOnly` = ?,`title` = ?,`titleShort` = ?,`subtitle` = ?,`description` = ?,`extension` = ?,`edition` = ?,`editionShort` = ?,`authors` = ?,`isbn` = ?,`shopUrl` = ?,`trial` = ?,`toSale` = ?,`pod` = ?,`numberOfPages` = ?,`pdfSize` = ?,`trialPdfSize` = ?,`printShop` = ?,`publisherName` = ?,`language` = ?,`series` = ?,`type` = ?,`isFavorite` = ?,`coverLoadingStatus` = ?,`loadingStatus` = ?,`lastPage` = ? WHERE `id` = ?";
      }

      // Positions 1 to 31 must follow the SET list in order, and position 32 must be the WHERE
      // parameter. Reordering either the SQL or these calls on its own would write values into the
      // wrong columns.
      @Override
      public void i(final b6.k_2 statement, final Version2 entity) {
        // The id appears twice, once as a SET value and once at position 32. Both come from the
        // same getter, so an update never moves a row to a different id.
        statement.O(1, entity.getId());
        statement.O(2, entity.getDocumentId());
        statement.O(3, entity.getRevision());
        final int _tmp = entity.getOwn() ? 1 : 0;
        statement.O(4, _tmp);
        final int _tmp_1 = entity.getHasProduct() ? 1 : 0;
        statement.O(5, _tmp_1);
        final int _tmp_2 = entity.getConcurrentOnly() ? 1 : 0;
        statement.O(6, _tmp_2);
        if (entity.getTitle() == null) {
          statement.i0(7);
        } else {
          statement.x(7, entity.getTitle());
        }
        if (entity.getTitleShort() == null) {
          statement.i0(8);
        } else {
          statement.x(8, entity.getTitleShort());
        }
        if (entity.getSubtitle() == null) {
          statement.i0(9);
        } else {
          statement.x(9, entity.getSubtitle());
        }
        if (entity.getDescription() == null) {
          statement.i0(10);
        } else {
          statement.x(10, entity.getDescription());
        }
        if (entity.getExtension() == null) {
          statement.i0(11);
        } else {
          statement.x(11, entity.getExtension());
        }
        if (entity.getEdition() == null) {
          statement.i0(12);
        } else {
          statement.x(12, entity.getEdition());
        }
        if (entity.getEditionShort() == null) {
          statement.i0(13);
        } else {
          statement.x(13, entity.getEditionShort());
        }
        if (entity.getAuthors() == null) {
          statement.i0(14);
        } else {
          statement.x(14, entity.getAuthors());
        }
        if (entity.getIsbn() == null) {
          statement.i0(15);
        } else {
          statement.x(15, entity.getIsbn());
        }
        if (entity.getShopUrl() == null) {
          statement.i0(16);
        } else {
          statement.x(16, entity.getShopUrl());
        }
        final int _tmp_3 = entity.getTrial() ? 1 : 0;
        statement.O(17, _tmp_3);
        final int _tmp_4 = entity.getToSale() ? 1 : 0;
        statement.O(18, _tmp_4);
        final int _tmp_5 = entity.getPod() ? 1 : 0;
        statement.O(19, _tmp_5);
        statement.O(20, entity.getNumberOfPages());
        if (entity.getPdfSize() == null) {
          statement.i0(21);
        } else {
          statement.O(21, entity.getPdfSize());
        }
        if (entity.getTrialPdfSize() == null) {
          statement.i0(22);
        } else {
          statement.O(22, entity.getTrialPdfSize());
        }
        final int _tmp_6 = entity.getPrintShop() ? 1 : 0;
        statement.O(23, _tmp_6);
        if (entity.getPublisherName() == null) {
          statement.i0(24);
        } else {
          statement.x(24, entity.getPublisherName());
        }
        if (entity.getLanguage() == null) {
          statement.i0(25);
        } else {
          statement.x(25, entity.getLanguage());
        }
        if (entity.getSeries() == null) {
          statement.i0(26);
        } else {
          statement.x(26, entity.getSeries());
        }
        final String _tmp_7 = converters.fromVersionType(entity.getType());
        if (_tmp_7 == null) {
          statement.i0(27);
        } else {
          statement.x(27, _tmp_7);
        }
        final int _tmp_8 = entity.isFavorite() ? 1 : 0;
        statement.O(28, _tmp_8);
        final String _tmp_9 = converters.fromCoverLoadingStatus(entity.getCoverLoadingStatus());
        if (_tmp_9 == null) {
          statement.i0(29);
        } else {
          statement.x(29, _tmp_9);
        }
        final String _tmp_10 = converters.fromLoadingStatus(entity.getLoadingStatus());
        if (_tmp_10 == null) {
          statement.i0(30);
        } else {
          statement.x(30, _tmp_10);
        }
        statement.O(31, entity.getLastPage());
        // The WHERE parameter is passed last. Without it the final placeholder is left unfilled,
        // so the update would not match the row the entity describes.
        statement.O(32, entity.getId());
      }
    };
    // `==` is SQLite's alternative spelling of equality, so this deletes the row whose id equals
    // the single argument.
    this.deleteStatement = new x5.d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM versions WHERE id == ?";
      }
    };
    // The first placeholder is the new status and the second is the row id. updateVersion fills
    // them in exactly that order.
    this.coverLoadingStatusStatement = new x5.d0_2(__db) {
      @Override
      public String e() {
        return "UPDATE versions SET coverLoadingStatus = ? WHERE id = ?";
      }
    };
    // Parameter order is the same as in the cover statement. updateVersionState converts the
    // status before passing it at position 1.
    this.loadingStatusStatement = new x5.d0_2(__db) {
      @Override
      public String e() {
        return "UPDATE versions SET loadingStatus = ? WHERE id = ?";
      }
    };
    // lastPage comes at position 1 and the id at position 2, matching the order used in
    // updateVersionProgress.
    this.lastPageStatement = new x5.d0_2(__db) {
      @Override
      public String e() {
        return "UPDATE versions SET lastPage = ? WHERE id = ?";
      }
    };
  }

  // Returns Collections.emptyList(), an immutable empty list, so callers cannot add entries to it.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs the interface's default implementation inside a transaction.
  @Override
  public Object deleteVersionsByIds(final List<Long> ids,
      final zj.d_2<? super vj.g0_2> continuation) {
    // The lambda forwards the inner continuation it receives, not the outer `continuation`. That
    // keeps the default implementation's suspension tied to the call x5.x_2.d makes, while the
    // outer continuation is handed to x5.x_2.d itself.
    return x5.x_2.d(db, (innerContinuation) -> deleteVersionsByIdsInternal(ids, innerContinuation), continuation);
  }

  // Uses raw List and zj.d_2 types so the call into the static default-implementation helper
  // compiles without restating the generic bounds. It passes `this`, so the default body calls
  // back into the methods of this DAO.
  private Object deleteVersionsByIdsInternal(final List ids,
      final zj.d_2 continuation) {
    return VersionsDao.DefaultImpls.deleteVersionsByIds(this, ids, continuation);
  }

  // Inserts the whole array in one callable. Rows that would break a constraint are skipped
  // because of the OR IGNORE SQL, so this never changes a row that already exists.
  @Override
  public Object insertVersions(final Version2[] versions,
      final zj.d_2<? super vj.g0_2> $completion) {
    return f_2.c(db, true, new Callable<vj.g0_2>() {
      @Override
      public vj.g0_2 call() throws Exception {
        // Everything from here to the finally block runs between db.e() and db.i(). The whole
        // array is handled inside one bracket rather than one per element.
        db.e();
        try {
          // Hands the entire array to the insert adapter, whose i() fills the placeholders for
          // each entity from its getters.
          insertAdapter.l(versions);
          // Reached only when the adapter call returns normally. If it throws, this is skipped,
          // and only the db.i() in the finally block runs.
          db.C();
          return vj.g0_2.a;
        } finally {
          // Runs on both success and failure, so every db.e() above is matched by exactly one
          // db.i().
          db.i();
        }
      }
    }, $completion);
  }

  // Applies the UPDATE OR REPLACE adapter to every entity in the array inside one bracket. An
  // entity whose id matches no row leaves the table unchanged.
  @Override
  public Object updateVersions(final Version2[] versions,
      final zj.d_2<? super vj.g0_2> $completion) {
    return f_2.c(db, true, new Callable<vj.g0_2>() {
      @Override
      public vj.g0_2 call() throws Exception {
        db.e();
        try {
          // Uses k on the update adapter, whereas insertVersions uses l on the insert adapter.
          // Each adapter's i() supplies its own placeholder layout.
          updateAdapter.k(versions);
          db.C();
          return vj.g0_2.a;
        } finally {
          db.i();
        }
      }
    }, $completion);
  }

  // Returns every id in the table with no filter on loading status. The table list {"versions"} is
  // passed with the callable, and the list is rebuilt from scratch each time call runs.
  @Override
  public vk.e_2<java.util.List<Long>> observeDownloadedVersionIds() {
    final String _sql = "SELECT id FROM versions";
    // The second argument equals the number of placeholders in the SQL: 0 here, 1 or 3 in the
    // filtered queries, and the key count in attachPages.
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 0);
    // `false` is the second argument here, as in every read except getVersionState, which passes
    // `true`.
    return f_2.a(db, false, new String[] {"versions"}, new Callable<java.util.List<Long>>() {
      @Override
      public java.util.List<Long> call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          // The list is pre-sized to the row count, so a table with 250 rows allocates once. An
          // empty table gives an empty list, not null.
          final java.util.List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            // A NULL id becomes a null element instead of being read as 0 by getLong. The list can
            // therefore hold nulls.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a read throws. The statement is not
          // released here, because it is reused by later runs of call.
          _cursor.close();
        }
      }

      // Calls g on the statement only when this callable object is finalized. The same statement
      // object stays available across repeated runs of call, unlike the one-shot reads, which call
      // g in their finally blocks.
      @Override
      protected void finalize() {
        _statement.g();
      }
    });
  }

  // Reads every row of the table into a fresh list of Version2 on each run of call. The row
  // mapping below is repeated unchanged in the single-row and per-document queries, so a schema
  // change must be applied to every copy.
  @Override
  public vk.e_2<java.util.List<Version2>> getAllVersions() {
    final String _sql = "SELECT * FROM versions";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 0);
    return f_2.a(db, false, new String[]{"versions"}, new Callable<java.util.List<Version2>>() {
      @Override
      public java.util.List<Version2> call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, before the row loop. The loop then
          // reads by these indices, so the column order of `SELECT *` does not matter.
          final int _cursorIndexOfId = z5.a_2.e(_cursor, "id");
          final int _cursorIndexOfDocumentId = z5.a_2.e(_cursor, "documentId");
          final int _cursorIndexOfRevision = z5.a_2.e(_cursor, "revision");
          final int _cursorIndexOfOwn = z5.a_2.e(_cursor, "own");
          final int _cursorIndexOfHasProduct = z5.a_2.e(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = z5.a_2.e(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = z5.a_2.e(_cursor, "title");
          final int _cursorIndexOfTitleShort = z5.a_2.e(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = z5.a_2.e(_cursor, "subtitle");
          final int _cursorIndexOfDescription = z5.a_2.e(_cursor, "description");
          final int _cursorIndexOfExtension = z5.a_2.e(_cursor, "extension");
          final int _cursorIndexOfEdition = z5.a_2.e(_cursor, "edition");
          final int _cursorIndexOfEditionShort = z5.a_2.e(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = z5.a_2.e(_cursor, "authors");
          final int _cursorIndexOfIsbn = z5.a_2.e(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = z5.a_2.e(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = z5.a_2.e(_cursor, "trial");
          final int _cursorIndexOfToSale = z5.a_2.e(_cursor, "toSale");
          final int _cursorIndexOfPod = z5.a_2.e(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = z5.a_2.e(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = z5.a_2.e(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = z5.a_2.e(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = z5.a_2.e(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = z5.a_2.e(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = z5.a_2.e(_cursor, "language");
          final int _cursorIndexOfSeries = z5.a_2.e(_cursor, "series");
          final int _cursorIndexOfType = z5.a_2.e(_cursor, "type");
          final int _cursorIndexOfIsFavorite = z5.a_2.e(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = z5.a_2.e(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = z5.a_2.e(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = z5.a_2.e(_cursor, "lastPage");
          // Pre-sized from the cursor's row count. No matching rows produces an empty list.
          final java.util.List<Version2> _result = new ArrayList<Version2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Version2 _item;
            final long _tmpId;
            // id and documentId are read with getLong and have no null check, so a NULL in either
            // column would be read as 0.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwn);
            // Any non-zero integer counts as true, so a stored 2 reads back as true, and only 0
            // reads as false.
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
            // Each nullable text column is checked with isNull before getString. A NULL therefore
            // reaches the Version2 constructor as null.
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
            // numberOfPages is read as a primitive long without a null check, which matches the
            // binder passing it straight to O.
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
            // pdfSize keeps NULL as a null Long instead of 0. Callers can then tell a missing size
            // apart from a size of zero.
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
            // The converter receives the raw string, which may be null. What it returns for null
            // or an unknown name decides the Version2's type.
            _tmpType = converters.toVersionType(_tmp_7);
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
            _tmpCoverLoadingStatus = converters.toCoverLoadingStatus(_tmp_9);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.toLoadingStatus(_tmp_10);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            // The 31 arguments follow the column order of the INSERT list. Swapping two fields of
            // the same Java type, such as title and subtitle, would compile without error but
            // store them in each other's place.
            _item = new Version2(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.g();
      }
    });
  }

  // Despite the method name, the SQL selects the documentId of the row whose id equals versionId.
  // For example, a row with id 42 and documentId 7 gives 7, and no such row gives null.
  @Override
  public Object getLatestVersionId(final long versionId, final zj.d_2<? super Long> $completion) {
    final String _sql = "SELECT documentId FROM versions WHERE id = ?";
    // The statement holds one placeholder and is filled at once with versionId, before the
    // callable is created.
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, versionId);
    // A new CancellationSignal is obtained from b_2.a() and handed to f_2.b together with the
    // callable.
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.b(db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          final Long _result;
          // Only the first row is read. When the cursor is empty, the result is null instead of an
          // exception.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This one-shot read calls g on the statement right after closing the cursor, inside the
          // finally block, so it does so even when reading throws.
          _statement.g();
        }
      }
    }, $completion);
  }

  // Finds the version of the same document with the smallest id greater than versionId, but only
  // among rows whose loadingStatus equals ls after conversion. The result is null when there is
  // none.
  @Override
  public vk.e_2<Version2> getNewerDownloadedVersion(final long versionId, final long docId,
      final ExtendedLoadingStatus ls) {
    // Example: a document has ids 3, 5 and 8, all with the requested status, and versionId is 5.
    // `id > 5` leaves only 8, so the row with id 8 is returned. With versionId 8 nothing
    // qualifies.
    final String _sql = "SELECT * FROM versions WHERE id > ? AND documentId = ? AND loadingStatus = ? ORDER BY id ASC LIMIT 1";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 3);
    int _argIndex = 1;
    _statement.O(_argIndex, versionId);
    _argIndex = 2;
    _statement.O(_argIndex, docId);
    _argIndex = 3;
    // The filter value is made with the same converter the binders use, so it matches stored
    // strings exactly. A null conversion result takes the i0 branch.
    final String _tmp = converters.fromLoadingStatus(ls);
    if (_tmp == null) {
      _statement.i0(_argIndex);
    } else {
      _statement.x(_argIndex, _tmp);
    }
    return f_2.a(db, false, new String[]{"versions"}, new Callable<Version2>() {
      @Override
      public Version2 call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = z5.a_2.e(_cursor, "id");
          final int _cursorIndexOfDocumentId = z5.a_2.e(_cursor, "documentId");
          final int _cursorIndexOfRevision = z5.a_2.e(_cursor, "revision");
          final int _cursorIndexOfOwn = z5.a_2.e(_cursor, "own");
          final int _cursorIndexOfHasProduct = z5.a_2.e(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = z5.a_2.e(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = z5.a_2.e(_cursor, "title");
          final int _cursorIndexOfTitleShort = z5.a_2.e(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = z5.a_2.e(_cursor, "subtitle");
          final int _cursorIndexOfDescription = z5.a_2.e(_cursor, "description");
          final int _cursorIndexOfExtension = z5.a_2.e(_cursor, "extension");
          final int _cursorIndexOfEdition = z5.a_2.e(_cursor, "edition");
          final int _cursorIndexOfEditionShort = z5.a_2.e(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = z5.a_2.e(_cursor, "authors");
          final int _cursorIndexOfIsbn = z5.a_2.e(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = z5.a_2.e(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = z5.a_2.e(_cursor, "trial");
          final int _cursorIndexOfToSale = z5.a_2.e(_cursor, "toSale");
          final int _cursorIndexOfPod = z5.a_2.e(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = z5.a_2.e(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = z5.a_2.e(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = z5.a_2.e(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = z5.a_2.e(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = z5.a_2.e(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = z5.a_2.e(_cursor, "language");
          final int _cursorIndexOfSeries = z5.a_2.e(_cursor, "series");
          final int _cursorIndexOfType = z5.a_2.e(_cursor, "type");
          final int _cursorIndexOfIsFavorite = z5.a_2.e(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = z5.a_2.e(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = z5.a_2.e(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = z5.a_2.e(_cursor, "lastPage");
          final Version2 _result;
          // LIMIT 1 means at most one row, and moveToFirst reads it. The mapping is the same as in
          // getAllVersions, except that the temporaries are numbered one higher, since _tmp
          // already holds the status argument.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp_1 != 0;
            final boolean _tmpHasProduct;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHasProduct);
            _tmpHasProduct = _tmp_2 != 0;
            final boolean _tmpConcurrentOnly;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
            _tmpConcurrentOnly = _tmp_3 != 0;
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
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfTrial);
            _tmpTrial = _tmp_4 != 0;
            final boolean _tmpToSale;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfToSale);
            _tmpToSale = _tmp_5 != 0;
            final boolean _tmpPod;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPod);
            _tmpPod = _tmp_6 != 0;
            final long _tmpNumberOfPages;
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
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
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfPrintShop);
            _tmpPrintShop = _tmp_7 != 0;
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
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.toVersionType(_tmp_8);
            final boolean _tmpIsFavorite;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_9 != 0;
            final CoverLoadingStatus _tmpCoverLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
            }
            _tmpCoverLoadingStatus = converters.toCoverLoadingStatus(_tmp_10);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.toLoadingStatus(_tmp_11);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _result = new Version2(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
          } else {
            // No qualifying row gives null, so anyone reading this result must handle the case
            // where no neighbouring version exists.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.g();
      }
    });
  }

  // The mirror of getNewerDownloadedVersion: among rows of the same document with the given
  // status, it returns the one with the largest id below versionId.
  @Override
  public vk.e_2<Version2> getOlderDownloadedVersion(final long versionId, final long docId,
      final ExtendedLoadingStatus ls) {
    // Example: ids 3, 5 and 8, versionId 5. `id < 5` keeps 3, and DESC with LIMIT 1 picks it.
    // Since it is the only candidate, the row with id 3 is returned. With versionId 3 the result
    // is null.
    final String _sql = "SELECT * FROM versions WHERE id < ? AND documentId = ? AND loadingStatus = ? ORDER BY id DESC LIMIT 1";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 3);
    int _argIndex = 1;
    _statement.O(_argIndex, versionId);
    _argIndex = 2;
    _statement.O(_argIndex, docId);
    _argIndex = 3;
    final String _tmp = converters.fromLoadingStatus(ls);
    if (_tmp == null) {
      _statement.i0(_argIndex);
    } else {
      _statement.x(_argIndex, _tmp);
    }
    return f_2.a(db, false, new String[]{"versions"}, new Callable<Version2>() {
      @Override
      public Version2 call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = z5.a_2.e(_cursor, "id");
          final int _cursorIndexOfDocumentId = z5.a_2.e(_cursor, "documentId");
          final int _cursorIndexOfRevision = z5.a_2.e(_cursor, "revision");
          final int _cursorIndexOfOwn = z5.a_2.e(_cursor, "own");
          final int _cursorIndexOfHasProduct = z5.a_2.e(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = z5.a_2.e(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = z5.a_2.e(_cursor, "title");
          final int _cursorIndexOfTitleShort = z5.a_2.e(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = z5.a_2.e(_cursor, "subtitle");
          final int _cursorIndexOfDescription = z5.a_2.e(_cursor, "description");
          final int _cursorIndexOfExtension = z5.a_2.e(_cursor, "extension");
          final int _cursorIndexOfEdition = z5.a_2.e(_cursor, "edition");
          final int _cursorIndexOfEditionShort = z5.a_2.e(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = z5.a_2.e(_cursor, "authors");
          final int _cursorIndexOfIsbn = z5.a_2.e(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = z5.a_2.e(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = z5.a_2.e(_cursor, "trial");
          final int _cursorIndexOfToSale = z5.a_2.e(_cursor, "toSale");
          final int _cursorIndexOfPod = z5.a_2.e(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = z5.a_2.e(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = z5.a_2.e(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = z5.a_2.e(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = z5.a_2.e(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = z5.a_2.e(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = z5.a_2.e(_cursor, "language");
          final int _cursorIndexOfSeries = z5.a_2.e(_cursor, "series");
          final int _cursorIndexOfType = z5.a_2.e(_cursor, "type");
          final int _cursorIndexOfIsFavorite = z5.a_2.e(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = z5.a_2.e(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = z5.a_2.e(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = z5.a_2.e(_cursor, "lastPage");
          final Version2 _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp_1 != 0;
            final boolean _tmpHasProduct;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHasProduct);
            _tmpHasProduct = _tmp_2 != 0;
            final boolean _tmpConcurrentOnly;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
            _tmpConcurrentOnly = _tmp_3 != 0;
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
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfTrial);
            _tmpTrial = _tmp_4 != 0;
            final boolean _tmpToSale;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfToSale);
            _tmpToSale = _tmp_5 != 0;
            final boolean _tmpPod;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPod);
            _tmpPod = _tmp_6 != 0;
            final long _tmpNumberOfPages;
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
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
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfPrintShop);
            _tmpPrintShop = _tmp_7 != 0;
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
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.toVersionType(_tmp_8);
            final boolean _tmpIsFavorite;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_9 != 0;
            final CoverLoadingStatus _tmpCoverLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
            }
            _tmpCoverLoadingStatus = converters.toCoverLoadingStatus(_tmp_10);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.toLoadingStatus(_tmp_11);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _result = new Version2(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.g();
      }
    });
  }

  // Watches one row by id. Each run of call returns a fresh Version2, or null when the row is
  // gone, for example after deleteVersion.
  @Override
  public vk.e_2<Version2> observeVersion(final long id) {
    // The id is passed once, when the statement is built, so every later run of call queries the
    // same id.
    final String _sql = "SELECT * FROM versions WHERE id = ?";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, id);
    return f_2.a(db, false, new String[]{"versions"}, new Callable<Version2>() {
      @Override
      public Version2 call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = z5.a_2.e(_cursor, "id");
          final int _cursorIndexOfDocumentId = z5.a_2.e(_cursor, "documentId");
          final int _cursorIndexOfRevision = z5.a_2.e(_cursor, "revision");
          final int _cursorIndexOfOwn = z5.a_2.e(_cursor, "own");
          final int _cursorIndexOfHasProduct = z5.a_2.e(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = z5.a_2.e(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = z5.a_2.e(_cursor, "title");
          final int _cursorIndexOfTitleShort = z5.a_2.e(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = z5.a_2.e(_cursor, "subtitle");
          final int _cursorIndexOfDescription = z5.a_2.e(_cursor, "description");
          final int _cursorIndexOfExtension = z5.a_2.e(_cursor, "extension");
          final int _cursorIndexOfEdition = z5.a_2.e(_cursor, "edition");
          final int _cursorIndexOfEditionShort = z5.a_2.e(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = z5.a_2.e(_cursor, "authors");
          final int _cursorIndexOfIsbn = z5.a_2.e(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = z5.a_2.e(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = z5.a_2.e(_cursor, "trial");
          final int _cursorIndexOfToSale = z5.a_2.e(_cursor, "toSale");
          final int _cursorIndexOfPod = z5.a_2.e(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = z5.a_2.e(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = z5.a_2.e(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = z5.a_2.e(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = z5.a_2.e(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = z5.a_2.e(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = z5.a_2.e(_cursor, "language");
          final int _cursorIndexOfSeries = z5.a_2.e(_cursor, "series");
          final int _cursorIndexOfType = z5.a_2.e(_cursor, "type");
          final int _cursorIndexOfIsFavorite = z5.a_2.e(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = z5.a_2.e(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = z5.a_2.e(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = z5.a_2.e(_cursor, "lastPage");
          final Version2 _result;
          // At most one row can match a single id value here, and only the first row is mapped.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp_1 != 0;
            final boolean _tmpHasProduct;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHasProduct);
            _tmpHasProduct = _tmp_2 != 0;
            final boolean _tmpConcurrentOnly;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
            _tmpConcurrentOnly = _tmp_3 != 0;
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
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfTrial);
            _tmpTrial = _tmp_4 != 0;
            final boolean _tmpToSale;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfToSale);
            _tmpToSale = _tmp_5 != 0;
            final boolean _tmpPod;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPod);
            _tmpPod = _tmp_6 != 0;
            final long _tmpNumberOfPages;
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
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
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfPrintShop);
            _tmpPrintShop = _tmp_7 != 0;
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
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.toVersionType(_tmp_8);
            final boolean _tmpIsFavorite;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_9 != 0;
            final CoverLoadingStatus _tmpCoverLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
            }
            _tmpCoverLoadingStatus = converters.toCoverLoadingStatus(_tmp_10);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.toLoadingStatus(_tmp_11);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _result = new Version2(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.g();
      }
    });
  }

  // One-shot read of the ids of all rows whose loadingStatus equals the converted ls. It runs
  // through f_2.b with its own CancellationSignal.
  @Override
  public Object getDownloadedVersionsIds(final ExtendedLoadingStatus ls,
      final zj.d_2<? super List<Long>> $completion) {
    final String _sql = "SELECT id FROM versions WHERE loadingStatus = ?";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 1);
    int _argIndex = 1;
    // The status is converted with fromLoadingStatus before being passed at position 1, so it
    // compares equal to the strings the binders stored.
    final String _tmp = converters.fromLoadingStatus(ls);
    if (_tmp == null) {
      _statement.i0(_argIndex);
    } else {
      _statement.x(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.b(db, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          final java.util.List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Calls g right after the cursor closes, because this statement serves only this single
          // run of call.
          _statement.g();
        }
      }
    }, $completion);
  }

  // Sets the isFavorite column on every row whose id is in `ids`, inside one bracket. Ids with no
  // matching row are ignored, and no other column changes.
  @Override
  public Object updateVersionsDownloaded(final boolean isFavorite, final long[] ids,
      final zj.d_2<? super vj.g0_2> $completion) {
    return f_2.c(db, true, new Callable<vj.g0_2>() {
      @Override
      public vj.g0_2 call() throws Exception {
        // The SQL text depends on how many ids there are, so it is built on each call instead of
        // being kept in a cached statement field.
        final StringBuilder _stringBuilder = d_2.b();
        _stringBuilder.append("UPDATE versions SET isFavorite = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN (");
        final int _inputSize = ids.length;
        // d_2.a receives the builder and the id count. Its output is appended between the two
        // parentheses of the IN clause.
        d_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled with db.f on every call, because the text changes with the array length.
        final b6.k_2 _stmt = db.f(_sql);
        int _argIndex = 1;
        // Position 1 holds the flag as 1 or 0, taken before any id, to match the order `SET
        // isFavorite = ?` then `IN (...)`.
        final int _tmp = isFavorite ? 1 : 0;
        _stmt.O(_argIndex, _tmp);
        _argIndex = 2;
        // Ids fill positions 2 and up in array order. For ids {10, 11, 12}, 10 goes to position 2,
        // 11 to 3 and 12 to 4. An empty array leaves only position 1 filled.
        for (long _item : ids) {
          _stmt.O(_argIndex, _item);
          _argIndex++;
        }
        // The text building and value passing happen before db.e(). Only the B() call sits between
        // db.e() and db.i().
        db.e();
        try {
          _stmt.B();
          db.C();
          return vj.g0_2.a;
        } finally {
          db.i();
        }
      }
    }, $completion);
  }

  // Deletes the row whose id equals versionId. A missing id changes nothing.
  @Override
  public Object deleteVersion(final long versionId, final zj.d_2<? super vj.g0_2> $completion) {
    return f_2.c(db, true, new Callable<vj.g0_2>() {
      @Override
      public vj.g0_2 call() throws Exception {
        // Takes a statement from the cached holder with b(). It must be handed back with h in the
        // finally block on every path.
        final b6.k_2 _stmt = deleteStatement.b();
        int _argIndex = 1;
        _stmt.O(_argIndex, versionId);
        db.e();
        try {
          _stmt.B();
          db.C();
          return vj.g0_2.a;
        } finally {
          db.i();
          // Runs after db.i(), so the statement is returned only after the bracket has been
          // closed.
          deleteStatement.h(_stmt);
        }
      }
    }, $completion);
  }

  // Writes only the coverLoadingStatus column of one row. Every other field of the version is left
  // as it was.
  @Override
  public Object updateVersion(final long versionId, final CoverLoadingStatus status,
      final zj.d_2<? super vj.g0_2> $completion) {
    return f_2.c(db, true, new Callable<vj.g0_2>() {
      @Override
      public vj.g0_2 call() throws Exception {
        final b6.k_2 _stmt = coverLoadingStatusStatement.b();
        int _argIndex = 1;
        // A null conversion result is passed through i0, so the converter's output for the given
        // status decides what gets stored.
        final String _tmp = converters.fromCoverLoadingStatus(status);
        if (_tmp == null) {
          _stmt.i0(_argIndex);
        } else {
          _stmt.x(_argIndex, _tmp);
        }
        _argIndex = 2;
        // The id must go at position 2 because the WHERE placeholder follows the SET placeholder
        // in the SQL.
        _stmt.O(_argIndex, versionId);
        db.e();
        try {
          _stmt.B();
          db.C();
          return vj.g0_2.a;
        } finally {
          db.i();
          coverLoadingStatusStatement.h(_stmt);
        }
      }
    }, $completion);
  }

  // Stores the given lastPage for one version. For example, updateVersionProgress(42, 17) puts 17
  // in the lastPage column of row 42.
  @Override
  public Object updateVersionProgress(final long versionId, final int lastPage,
      final zj.d_2<? super vj.g0_2> $completion) {
    return f_2.c(db, true, new Callable<vj.g0_2>() {
      @Override
      public vj.g0_2 call() throws Exception {
        final b6.k_2 _stmt = lastPageStatement.b();
        int _argIndex = 1;
        // The page number is passed first, then the id. Swapping the two would update the row
        // whose id equals the page number.
        _stmt.O(_argIndex, lastPage);
        _argIndex = 2;
        _stmt.O(_argIndex, versionId);
        db.e();
        try {
          _stmt.B();
          db.C();
          return vj.g0_2.a;
        } finally {
          db.i();
          lastPageStatement.h(_stmt);
        }
      }
    }, $completion);
  }

  // Loads one version together with its pages from `pageToVersion`. It returns null when no row
  // has the id, and a VersionWithPages with an empty list when the row exists but has no pages.
  @Override
  public Object getVersionState(final long versionId,
      final zj.d_2<? super VersionWithPages> $completion) {
    final String _sql = "SELECT * FROM versions WHERE id = ?";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, versionId);
    final CancellationSignal _cancellationSignal = b_2.a();
    // Passes `true`, like the write methods and unlike the other reads, and wraps the work in
    // db.e()/db.i(), so the version query and the page query in attachPages run inside one
    // bracket.
    return f_2.b(db, true, _cancellationSignal, new Callable<VersionWithPages>() {
      @Override
      public VersionWithPages call() throws Exception {
        // The bracket is opened before the cursor, and the nested finally blocks close in reverse:
        // cursor and statement first, then db.i().
        db.e();
        try {
          // The third argument is `true` here, while every other call to b_2.c in this class
          // passes `false`.
          final Cursor _cursor = b_2.c(db, _statement, true, null);
          try {
            final int _cursorIndexOfId = z5.a_2.e(_cursor, "id");
            final int _cursorIndexOfDocumentId = z5.a_2.e(_cursor, "documentId");
            final int _cursorIndexOfRevision = z5.a_2.e(_cursor, "revision");
            final int _cursorIndexOfOwn = z5.a_2.e(_cursor, "own");
            final int _cursorIndexOfHasProduct = z5.a_2.e(_cursor, "hasProduct");
            final int _cursorIndexOfConcurrentOnly = z5.a_2.e(_cursor, "concurrentOnly");
            final int _cursorIndexOfTitle = z5.a_2.e(_cursor, "title");
            final int _cursorIndexOfTitleShort = z5.a_2.e(_cursor, "titleShort");
            final int _cursorIndexOfSubtitle = z5.a_2.e(_cursor, "subtitle");
            final int _cursorIndexOfDescription = z5.a_2.e(_cursor, "description");
            final int _cursorIndexOfExtension = z5.a_2.e(_cursor, "extension");
            final int _cursorIndexOfEdition = z5.a_2.e(_cursor, "edition");
            final int _cursorIndexOfEditionShort = z5.a_2.e(_cursor, "editionShort");
            final int _cursorIndexOfAuthors = z5.a_2.e(_cursor, "authors");
            final int _cursorIndexOfIsbn = z5.a_2.e(_cursor, "isbn");
            final int _cursorIndexOfShopUrl = z5.a_2.e(_cursor, "shopUrl");
            final int _cursorIndexOfTrial = z5.a_2.e(_cursor, "trial");
            final int _cursorIndexOfToSale = z5.a_2.e(_cursor, "toSale");
            final int _cursorIndexOfPod = z5.a_2.e(_cursor, "pod");
            final int _cursorIndexOfNumberOfPages = z5.a_2.e(_cursor, "numberOfPages");
            final int _cursorIndexOfPdfSize = z5.a_2.e(_cursor, "pdfSize");
            final int _cursorIndexOfTrialPdfSize = z5.a_2.e(_cursor, "trialPdfSize");
            final int _cursorIndexOfPrintShop = z5.a_2.e(_cursor, "printShop");
            final int _cursorIndexOfPublisherName = z5.a_2.e(_cursor, "publisherName");
            final int _cursorIndexOfLanguage = z5.a_2.e(_cursor, "language");
            final int _cursorIndexOfSeries = z5.a_2.e(_cursor, "series");
            final int _cursorIndexOfType = z5.a_2.e(_cursor, "type");
            final int _cursorIndexOfIsFavorite = z5.a_2.e(_cursor, "isFavorite");
            final int _cursorIndexOfCoverLoadingStatus = z5.a_2.e(_cursor, "coverLoadingStatus");
            final int _cursorIndexOfLoadingStatus = z5.a_2.e(_cursor, "loadingStatus");
            final int _cursorIndexOfLastPage = z5.a_2.e(_cursor, "lastPage");
            // Collects one entry per distinct version id found in the result. attachPages later
            // fills these entries with page rows.
            final e_2<ArrayList<VersionPage>> _collectionPages = new e_2<ArrayList<VersionPage>>();
            // First pass over the cursor. For each id it asks h for an existing list and only
            // creates and stores one through m when h gives null, so duplicate ids share a single
            // list.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<VersionPage> _tmpRelation = _collectionPages.h(_tmpKey);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<VersionPage>();
                _collectionPages.m(_tmpKey, _tmpRelation);
              }
            }
            // Moves the cursor back before the first row, because the loop above left it past the
            // last row.
            _cursor.moveToPosition(-1);
            // Must run before the row is mapped. The page lists collected above are filled by this
            // call, and the lookup further down reads them.
            attachPages(_collectionPages);
            final VersionWithPages _result;
            // Only the first row becomes the result. With the single-id filter, the collection
            // above holds at most that one id.
            if (_cursor.moveToFirst()) {
              final Version2 _tmpVersion;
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
              _tmpType = converters.toVersionType(_tmp_7);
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
              _tmpCoverLoadingStatus = converters.toCoverLoadingStatus(_tmp_9);
              final ExtendedLoadingStatus _tmpLoadingStatus;
              final String _tmp_10;
              if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
                _tmp_10 = null;
              } else {
                _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
              }
              _tmpLoadingStatus = converters.toLoadingStatus(_tmp_10);
              final int _tmpLastPage;
              _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
              _tmpVersion = new Version2(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
              final ArrayList<VersionPage> _tmpPagesCollection;
              final long _tmpKey_1;
              // The id is read again from the same row to look up the page list that attachPages
              // filled for it.
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              final ArrayList<VersionPage> _tmpInnerPages = _collectionPages.h(_tmpKey_1);
              // Falls back to a new empty list when no entry exists, so a VersionWithPages always
              // gets a non-null page list.
              if (_tmpInnerPages == null) {
                _tmpPagesCollection = new ArrayList<VersionPage>();
              } else {
                _tmpPagesCollection = _tmpInnerPages;
              }
              _result = new VersionWithPages(_tmpVersion,_tmpPagesCollection);
            } else {
              _result = null;
            }
            // Reached only after the result is fully built. An exception in mapping or in
            // attachPages skips it before db.i() runs.
            db.C();
            return _result;
          } finally {
            _cursor.close();
            // The statement is released right after use, because this is a one-shot read.
            _statement.g();
          }
        } finally {
          // The outer finally makes sure db.i() runs even when the cursor could not be opened.
          db.i();
        }
      }
    }, $completion);
  }

  // Writes only loadingStatus for one row. observeVersionState, and the status filters in the
  // neighbour and id queries, read the value written here.
  @Override
  public Object updateVersionState(final long versionId, final ExtendedLoadingStatus state,
      final zj.d_2<? super vj.g0_2> $completion) {
    return f_2.c(db, true, new Callable<vj.g0_2>() {
      @Override
      public vj.g0_2 call() throws Exception {
        final b6.k_2 _stmt = loadingStatusStatement.b();
        int _argIndex = 1;
        // Uses the same fromLoadingStatus conversion as the status filters, so a status written
        // here matches later filters for that same status.
        final String _tmp = converters.fromLoadingStatus(state);
        if (_tmp == null) {
          _stmt.i0(_argIndex);
        } else {
          _stmt.x(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.O(_argIndex, versionId);
        db.e();
        try {
          _stmt.B();
          db.C();
          return vj.g0_2.a;
        } finally {
          db.i();
          loadingStatusStatement.h(_stmt);
        }
      }
    }, $completion);
  }

  // Watches only the loadingStatus column of one row. The result is null when the row does not
  // exist, and whatever toLoadingStatus returns when the column is NULL.
  @Override
  public vk.e_2<ExtendedLoadingStatus> observeVersionState(final long versionId) {
    final String _sql = "SELECT loadingStatus FROM versions WHERE id = ?";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, versionId);
    return f_2.a(db, false, new String[]{"versions"}, new Callable<ExtendedLoadingStatus>() {
      @Override
      public ExtendedLoadingStatus call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          final ExtendedLoadingStatus _result;
          if (_cursor.moveToFirst()) {
            final String _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(0);
            }
            // A NULL column reaches the converter as null instead of being skipped, so the
            // converter decides how a missing status is represented.
            _result = converters.toLoadingStatus(_tmp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.g();
      }
    });
  }

  // Counts the rows of one document. For example, a document with versions 3, 5 and 8 gives 3, and
  // a document with no rows gives 0.
  @Override
  public vk.e_2<Integer> countVersions(final long docId) {
    final String _sql = "SELECT COUNT(id) FROM versions WHERE documentId = ?";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, docId);
    return f_2.a(db, false, new String[]{"versions"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT without GROUP BY yields one row whose value is 0 when nothing matches, so the
          // result here is that count.
          if (_cursor.moveToFirst()) {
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
        }
      }

      @Override
      protected void finalize() {
        _statement.g();
      }
    });
  }

  // One-shot version of the per-document lookup. It returns every row of the document mapped
  // exactly as getAllVersions maps them, in whatever order SQLite returns them, since the SQL has
  // no ORDER BY.
  @Override
  public Object getVersionsByDocument(final long docId, final zj.d_2<? super List<Version2>> $completion) {
    final String _sql = "SELECT * FROM versions WHERE documentId = ?";
    final x5.a0_2 _statement = x5.a0_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, docId);
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.b(db, false, _cancellationSignal, new Callable<java.util.List<Version2>>() {
      @Override
      public java.util.List<Version2> call() throws Exception {
        final Cursor _cursor = b_2.c(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = z5.a_2.e(_cursor, "id");
          final int _cursorIndexOfDocumentId = z5.a_2.e(_cursor, "documentId");
          final int _cursorIndexOfRevision = z5.a_2.e(_cursor, "revision");
          final int _cursorIndexOfOwn = z5.a_2.e(_cursor, "own");
          final int _cursorIndexOfHasProduct = z5.a_2.e(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = z5.a_2.e(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = z5.a_2.e(_cursor, "title");
          final int _cursorIndexOfTitleShort = z5.a_2.e(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = z5.a_2.e(_cursor, "subtitle");
          final int _cursorIndexOfDescription = z5.a_2.e(_cursor, "description");
          final int _cursorIndexOfExtension = z5.a_2.e(_cursor, "extension");
          final int _cursorIndexOfEdition = z5.a_2.e(_cursor, "edition");
          final int _cursorIndexOfEditionShort = z5.a_2.e(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = z5.a_2.e(_cursor, "authors");
          final int _cursorIndexOfIsbn = z5.a_2.e(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = z5.a_2.e(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = z5.a_2.e(_cursor, "trial");
          final int _cursorIndexOfToSale = z5.a_2.e(_cursor, "toSale");
          final int _cursorIndexOfPod = z5.a_2.e(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = z5.a_2.e(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = z5.a_2.e(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = z5.a_2.e(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = z5.a_2.e(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = z5.a_2.e(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = z5.a_2.e(_cursor, "language");
          final int _cursorIndexOfSeries = z5.a_2.e(_cursor, "series");
          final int _cursorIndexOfType = z5.a_2.e(_cursor, "type");
          final int _cursorIndexOfIsFavorite = z5.a_2.e(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = z5.a_2.e(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = z5.a_2.e(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = z5.a_2.e(_cursor, "lastPage");
          // No rows for the document gives an empty list, never null.
          final java.util.List<Version2> _result = new ArrayList<Version2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Version2 _item;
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
            _tmpType = converters.toVersionType(_tmp_7);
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
            _tmpCoverLoadingStatus = converters.toCoverLoadingStatus(_tmp_9);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.toLoadingStatus(_tmp_10);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _item = new Version2(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This statement belongs to this single call, so it is released with g right after the
          // cursor closes.
          _statement.g();
        }
      }
    }, $completion);
  }

  // Fills each version's page list; large key sets are queried in chunks of at most 999 keys.
  private void attachPages(final e_2<ArrayList<VersionPage>> _map) {
    // When k() returns true the method returns at once, without building SQL or running a query.
    if (_map.k()) {
      return;
    }
    // When r() is above 999, the entries are copied into chunk collections and each chunk goes
    // through this method again. For r() = 2500 that gives chunks of 999, 999 and 502 entries.
    if (_map.r() > 999) {
      // Each chunk collection is created with 999 passed to its constructor, the same value as the
      // chunk limit.
      e_2<ArrayList<VersionPage>> _tmpInnerMap = new e_2<ArrayList<VersionPage>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      while (_mapIndex < _map.r()) {
        // Copies the key from l and the value from s at the same index into the current chunk, so
        // every key keeps its value.
        _tmpInnerMap.m(_map.l(_mapIndex), _map.s(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // When 999 entries have been copied, the full chunk is processed and replaced with a fresh
        // one, and the counter resets to 0.
        if (_tmpIndex == 999) {
          attachPages(_tmpInnerMap);
          _tmpInnerMap = new e_2<ArrayList<VersionPage>>(999);
          _tmpIndex = 0;
        }
      }
      // Handles the remainder left after the last full chunk. For 2500 entries that is 502, and a
      // count that divides exactly by 999 leaves nothing here.
      if (_tmpIndex > 0) {
        attachPages(_tmpInnerMap);
      }
      // Returns without falling through, so the large collection itself never runs the single
      // query below.
      return;
    }
    // The IN list length depends on the number of keys, so the SQL text is built for each call.
    final StringBuilder _stringBuilder = d_2.b();
    _stringBuilder.append("SELECT `pageId`,`versionId`,`number`,`info` FROM `pageToVersion` WHERE `versionId` IN (");
    final int _inputSize = _map.r();
    // d_2.a receives the key count, and its output fills the parentheses of the IN clause.
    d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is just the key count, since the SQL has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final x5.a0_2 _stmt = x5.a0_2.d(_sql, _argCount);
    int _argIndex = 1;
    // Keys are passed at positions 1 to r() in index order, each read with l.
    for (int _item = 0; _item < _map.r(); _item++) {
      final long _item_1;
      _item_1 = _map.l(_item);
      _stmt.O(_argIndex, _item_1);
      _argIndex++;
    }
    // This runs inside whatever bracket the caller opened. getVersionState opens one before
    // calling this method.
    final Cursor _cursor = b_2.c(db, _stmt, false, null);
    try {
      // Looks up where versionId sits in the cursor. The page rows are matched to entries by this
      // column.
      final int _itemKeyIndex = z5.a_2.d(_cursor, "versionId");
      // When the lookup gives -1, the method returns without adding pages. The finally block below
      // still closes the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions 0 to 3 follow the column order of the SELECT list: pageId, versionId,
      // number, info.
      final int _cursorIndexOfPageId = 0;
      final int _cursorIndexOfVersionId = 1;
      final int _cursorIndexOfNumber = 2;
      final int _cursorIndexOfInfo = 3;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Each page row is matched back to its version through h with the versionId read above.
        final ArrayList<VersionPage> _tmpRelation = _map.h(_tmpKey);
        // A row whose key gives null from h is skipped instead of creating a new entry.
        if (_tmpRelation != null) {
          final VersionPage _item_2;
          final long _tmpPageId;
          _tmpPageId = _cursor.getLong(_cursorIndexOfPageId);
          final long _tmpVersionId;
          _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
          final int _tmpNumber;
          _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
          final PageInfo _tmpInfo;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfInfo)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfInfo);
          }
          // The stored info string, which may be null, is turned into a PageInfo by the shared
          // converter before the VersionPage is built.
          _tmpInfo = converters.toPageInfo(_tmp);
          _item_2 = new VersionPage(_tmpPageId,_tmpVersionId,_tmpNumber,_tmpInfo);
          _tmpRelation.add(_item_2);
        }
      }
    } finally {
      // Closes the cursor whether the loop completes, throws, or returns early because the column
      // lookup gave -1.
      _cursor.close();
    }
  }
}

/*
 * Wires the app's object graph for Dagger Hilt. AppComponentBuilder collects the modules, and
 * AppComponentImpl keeps one provider field per app-wide binding, each backed by a
 * SwitchingProvider whose integer id picks a case in one switch. Child components form a chain:
 * the app component hands out service and activity-retained builders, activity-retained hands out
 * activity builders, and activity hands out view model builders. Each child reaches app-wide
 * objects only through its AppComponentImpl reference, reading provider fields when a value is
 * requested. Cycles are broken by holders filled in late and by passing providers instead of
 * instances.
 */
package de.peltetro.lookup;

import android.app.Activity;
import android.app.Service;
import android.net.Uri;

import annotation.AnnotationViewModel;
import api.AccountApi;
import api.ActivationApi;
import api.AnnotationApi;
import api.BackupApi;
import api.ExportLinkApi;
import api.InstallationApi;
import api.ItemApi;
import api.LegalApi;
import api.LibraryApi;
import api.PageDataApi;
import api.PageStateApi;
import api.PrintShopApi;
import api.ProfileApi;
import api.SearchApi;
import api.SyncApi;
import api.UserApi;
import app.annotations.BillingManager;
import app.auth.AuthorizationManager;
import app.auth2.AuthManager;
import app.library.LibraryRoute;
import app.lookup.domain.AccountRepository;
import app.lookup.domain.AnnotationRepository;
import app.lookup.domain.BackupRepository;
import app.lookup.domain.DataSyncService;
import app.lookup.domain.DocumentsRepository;
import app.lookup.domain.EntryRepository;
import app.lookup.domain.ExportLinkRepository;
import app.lookup.domain.InstallationRepository;
import app.lookup.domain.ItemFetcher;
import app.lookup.domain.LegalRepository;
import app.lookup.domain.LinkHandler;
import app.lookup.domain.PageDataRepository;
import app.lookup.domain.PageStateStore;
import api.PrintShopService;
import app.lookup.domain.ProfileRepository;
import app.lookup.domain.ReaderBackNavigationRepository;
import app.lookup.domain.SearchRepository;
import app.lookup.domain.SettingsRepository;
import app.lookup.domain.StorageRepository;
import app.lookup.domain.SyncController;
import app.lookup.domain.TokenStore;
import app.model.DocumentLinkData;
import app.model.DocumentPage;
import app.model.DocumentVersionExtended;
import app.model.FolderData;
import app.model.PageInfo;
import app.news.NewsRoute;
import app.bradefen.BradeFen;
import app.bradefen.BradeFenRoute;
import app.reader.page.PdfViewModel;
import app.ui.login.LoginRoute;
import app.ui.signup.SignUpRoute;
import app.ui.toc.TableOfContentViewModel2;
import app.ui.versions.VersionsRoute;
import app.usecase.ObservePreferencesUseCase;
import app.usecase.SyncLibraryUseCase;
import app.usecase.UpdatePreferencesUseCase;
import cache.FileCache;
import content.ContentRoute;
import coroutines.ApplicationScopeProvider;
import coroutines.DispatcherProvider;
import dashboard.DashboardRoute;
import downloads.DownloadsRoute;
import favorites.FavoritesRoute;
import finder.SearchRoute;
import gallery.GalleryDetailRoute;
import gallery.GalleryRoute;
import guide.GuideDetailRoute;
import guide.GuideRoute;
import history.HistoryRoute;
import home.HomeRoute;
import journal.JournalRoute;
import menu.MenuViewModelResolver;
import more.MoreRoute;
import notifications.NotificationsRoute;
import photo.PhotoRoute;
import preview.FolderPreviewViewModel;
import publication.PublicationDetailsRoute;
import purchase.PurchaseRoute;
import qr.QrRoute;
import report.ReportRoute;
import search.SearchScreenRoute;
import serialization.JsonSerializer;
import settings.SettingsRoute;
import state.AnnotationsState;
import state.ApiTokens;
import state.AppState;
import state.LibraryState;
import state.UserPreferences;
import tabs.ContentTabViewModel;
import tags.TagsRoute;
import theme.ThemeRoute;
import ui.activation.ActivationDetailsRoute;
import ui.activation.ActivationRoute;
import ui.categories.CategoriesRoute;
import user.UserRoute;
import widget.WidgetRoute;

import de.peltetro.lookup.data.source.local.AppDatabase;
import de.peltetro.lookup.service.DownloadService;
import de.peltetro.lookup.service.DownloadService_MembersInjector;
import de.peltetro.lookup.service.FcmService;
import de.peltetro.lookup.service.FcmService_MembersInjector;
import de.peltetro.lookup.ui.main.account.account.AccountViewModel;
import de.peltetro.lookup.ui.main.account.login.LoginViewModel;
import de.peltetro.lookup.ui.main.account.login.weka.WekaLoginViewModel;
import de.peltetro.lookup.ui.main.account.login.weka.WekaWebViewModel;
import de.peltetro.lookup.ui.main.account.password.ChangePasswordViewModel;
import de.peltetro.lookup.ui.main.account.signup.SignUpViewModel;
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodeDetailsViewModel;
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesViewModel;
import de.peltetro.lookup.ui.main.library.LibraryViewModel;
import de.peltetro.lookup.ui.main.library.details.PublicationDetailsViewModel;
import de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel;
import de.peltetro.lookup.ui.main.library.downloads.LibraryDownloadsViewModel;
import de.peltetro.lookup.ui.main.library.filter.LibraryFiltersViewModel;
import de.peltetro.lookup.ui.main.library.filter.categories.LibraryCategoriesFilterViewModel;
import de.peltetro.lookup.ui.main.library.versions_list.DocumentVersionsListViewModel;
import de.peltetro.lookup.ui.main.menu.MenuScreenViewModel;
import de.peltetro.lookup.ui.main.menu.categories.CategoriesViewModel;
import de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryViewModel;
import de.peltetro.lookup.ui.main.menu.categories.publications.CategoryPublicationsViewModel;
import de.peltetro.lookup.ui.main.menu.language.LanguagesViewModel;
import de.peltetro.lookup.ui.main.menu.legal.LegalItemViewModel;
import de.peltetro.lookup.ui.main.menu.legal.LegalScreenViewModel;
import de.peltetro.lookup.ui.main.menu.theme.ThemesViewModel;
import de.peltetro.lookup.ui.main.news.NewsViewModel;
import de.peltetro.lookup.ui.main.news.details.NewsDetailsViewModel;
import de.peltetro.lookup.ui.main.purchase.PurchaseViewModel;
import de.peltetro.lookup.ui.main.search.SearchViewModel;
import de.peltetro.lookup.ui.reader.ReaderViewModel;
import de.peltetro.lookup.ui.reader.content.ContentViewModel;
import de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments.AttachmentsViewModel;
import de.peltetro.lookup.ui.reader.content.tabs.annotations.filter.AnnotationFiltersViewModel;
import de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareViewModel;
import de.peltetro.lookup.ui.reader.page_share.PageShareViewModel;
import de.peltetro.lookup.ui.reader.printshop.PrintShopViewModel;
import de.peltetro.lookup.ui.reader.widget.RecordAudioPopupViewModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

import modules.AccountApiProvider;
import modules.AccountRepositoryProvider;
import modules.ActivationApiProvider;
import modules.AnnotationApiProvider;
import modules.AnnotationRepositoryProvider;
import modules.AnnotationsStateStoreProvider;
import modules.ApiTokensStoreProvider;
import modules.AppConfigProvider;
import modules.AppDatabaseProvider;
import modules.AppStateStoreProvider;
import modules.ApplicationModule;
import modules.BackupApiProvider;
import modules.BaseUrlProvider;
import modules.BillingFlowProvider;
import modules.DataModule;
import modules.DatabaseModule;
import modules.DiagnosticProvider;
import modules.DomainModule;
import modules.EntryRepositoryProvider;
import modules.ExportLinkApiProvider;
import modules.FileProvider;
import modules.GaStateProvider;
import modules.HttpClientProvider;
import modules.InstallationApiProvider;
import modules.InstallationRepositoryProvider;
import modules.ItemApiProvider;
import modules.ItemFetcherProvider;
import modules.LegalApiProvider;
import modules.LibraryApiProvider;
import modules.LibraryStateStoreProvider;
import modules.LibrarySyncProvider;
import modules.NetworkModule;
import modules.PageDataApiProvider;
import modules.PageStateApiProvider;
import modules.PrintShopApiProvider;
import modules.ProfileApiProvider;
import modules.PublicRetrofitProvider;
import modules.PurchaseProvider;
import modules.ReadingSlotProvider;
import modules.RegistrationProvider;
import modules.RetrofitProvider;
import modules.SearchApiProvider;
import modules.SearchProvider;
import modules.SettingsRepositoryProvider;
import modules.SocialNetworksProvider;
import modules.StorageProvider;
import modules.SyncApiProvider;
import modules.SyncModule;
import modules.SyncProvider;
import modules.SyncRepositoryProvider;
import modules.SyncWorkerProvider;
import modules.TokenStoreProvider;
import modules.UserApiProvider;
import modules.UserPreferencesStoreProvider;

/**
 * Entry point for building the component. The static builder() is its only public member, so every
 * AppComponent in this file starts from a fresh AppComponentBuilder.
 */
public final class DaggerAppComponent {
    /**
     * Returns a new builder on each call. Nothing is shared between builders, so two build() calls
     * produce two separate object graphs with separate provider fields.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Collects modules before build(). Only contextModule can be set from outside, so the other
     * six fields are always null when build() runs.
     */
    public static final class AppComponentBuilder {
        /**
         * These six module fields have no setters and are never assigned before build(), so
         * build() always replaces each of them with a fresh instance from its no-argument
         * constructor.
         */
        private ApplicationModule applicationModule;
        private DataModule dataModule;
        private rf.a_2 contextModule;
        private NetworkModule networkModule;
        private DatabaseModule databaseModule;
        private DomainModule domainModule;
        private SyncModule syncModule;

        /**
         * The only setter. The value passes through uf.c_2.b before it is stored, and this builder
         * is returned so the call can be chained straight into build().
         */
        public AppComponentBuilder contextModule(rf.a_2 contextModule) {
            this.contextModule = uf.c_2.b(contextModule);
            return this;
        }

        /**
         * Fills in the default modules, checks contextModule and creates the component.
         * contextModule is the one module with no default, so callers must call contextModule(...)
         * first. The other modules are created in a fixed order, but nothing here reads one module
         * while creating another.
         */
        public AppComponent build() {
            if (applicationModule == null) {
                applicationModule = new ApplicationModule();
            }
            if (dataModule == null) {
                dataModule = new DataModule();
            }
            // contextModule is handed to uf.c_2.a together with its class, with no fallback
            // instance. It is the one value build() takes from the caller, and every case that
            // needs the Android context reads it.
            uf.c_2.a(contextModule, rf.a_2.class);
            if (networkModule == null) {
                networkModule = new NetworkModule();
            }
            if (databaseModule == null) {
                databaseModule = new DatabaseModule();
            }
            if (domainModule == null) {
                domainModule = new DomainModule();
            }
            if (syncModule == null) {
                syncModule = new SyncModule();
            }
            // The AppComponentImpl constructor runs initialize() before returning, so the
            // component handed back already has every provider field assigned and can serve get()
            // calls at once.
            return new AppComponentImpl(applicationModule, dataModule, contextModule, networkModule, databaseModule,
                    domainModule, syncModule);
        }

        /**
         * Private, so builder() is the only way to obtain an instance.
         */
        private AppComponentBuilder() {}
    }

    /**
     * Root of the object graph. It owns every app-wide provider field, performs application
     * injection, and creates the builders for service and activity-retained components. Child
     * components keep a reference to it and read its fields directly.
     */
    private static final class AppComponentImpl extends AppComponent {
        /**
         * Provider fields are assigned once in initialize() and then only read. SwitchingProvider
         * cases look them up through appComponentImpl when get() runs, not at construction, so a
         * field only has to be assigned before the first request, not before the providers that
         * use it.
         */
        private uj.a_2<sk.k0_2> applicationScopeProvider;
        private uj.a_2<j3.e_2<UserPreferences>> userPreferencesStoreProvider;
        private uj.a_2<DataSyncService> dataSyncServiceProvider;
        /**
         * Starts life as an empty holder because building the HTTP client depends on the sync
         * controller, whose APIs need retrofit, which in turn needs this client again. The holder
         * gets its real provider near the end of initialize().
         */
        private uj.a_2<nl.z_2> httpClientProvider;
        private uj.a_2<JsonSerializer> jsonSerializerProvider;
        private uj.a_2<pm.f0_2> retrofitProvider;
        private uj.a_2<SyncApi> syncApiProvider;
        private uj.a_2<LibraryApi> libraryApiProvider;
        private uj.a_2<j3.e_2<ApiTokens>> apiTokensStoreProvider;
        /**
         * The database provider is referred to by fileCache(), which is itself an input to
         * building the database, so this field must exist as a holder before its own provider is
         * set.
         */
        private uj.a_2<AppDatabase> appDatabaseProvider;
        private uj.a_2<j3.e_2<AppState>> appStateStoreProvider;
        private uj.a_2<AccountApi> accountApiProvider;
        private uj.a_2<UserApi> userApiProvider;
        private uj.a_2<j3.e_2<LibraryState>> libraryStateStoreProvider;
        private uj.a_2<TokenStore> tokenStoreProvider;
        private uj.a_2<PageDataApi> pageDataApiProvider;
        private uj.a_2<PageDataRepository> pageDataRepositoryProvider;
        /**
         * Settings depend on the account and annotation repositories, and the documents repository
         * reaches back to settings. For that reason this field is a holder, created early and
         * completed after both of those repositories are assigned.
         */
        private uj.a_2<SettingsRepository> settingsRepositoryProvider;
        private uj.a_2<InstallationApi> installationApiProvider;
        private uj.a_2<ActivationApi> activationApiProvider;
        /**
         * A holder like settingsRepositoryProvider. The installation and documents repositories
         * are assigned while this is still empty, since both reach back to the account repository.
         */
        private uj.a_2<AccountRepository> accountRepositoryProvider;
        private uj.a_2<InstallationRepository> installationRepositoryProvider;
        private uj.a_2<DocumentsRepository> documentsRepositoryProvider;
        private uj.a_2<j3.e_2<AnnotationsState>> annotationsStateStoreProvider;
        private uj.a_2<AnnotationApi> annotationApiProvider;
        private uj.a_2<AnnotationRepository> annotationRepositoryProvider;
        private uj.a_2<SyncController> syncControllerProvider;
        private uj.a_2<AuthManager> authManagerProvider;
        private uj.a_2<ReaderBackNavigationRepository> readerBackNavigationRepositoryProvider;
        private uj.a_2<PageStateApi> pageStateApiProvider;
        private uj.a_2<PageStateStore> pageStateStoreProvider;
        private uj.a_2<EntryRepository> entryRepositoryProvider;
        private uj.a_2<ProfileApi> profileApiProvider;
        private uj.a_2<ProfileRepository> profileRepositoryProvider;
        /**
         * A second retrofit binding, separate from retrofitProvider. Case 36 builds it from the
         * base URL and JSON serializer alone, without the HTTP client, so the legal API built on
         * it stays outside the client cycle.
         */
        private uj.a_2<pm.f0_2> publicRetrofitProvider;
        private uj.a_2<LegalApi> legalApiProvider;
        private uj.a_2<LegalRepository> legalRepositoryProvider;
        private uj.a_2<ItemApi> itemApiProvider;
        private uj.a_2<ItemFetcher> itemFetcherProvider;
        private uj.a_2<BackupApi> backupApiProvider;
        private uj.a_2<BackupRepository> backupRepositoryProvider;
        private uj.a_2<SyncLibraryUseCase> syncLibraryUseCaseProvider;
        private uj.a_2<LinkHandler> linkHandlerProvider;
        private uj.a_2<StorageRepository> storageRepositoryProvider;
        private uj.a_2<BillingManager> billingManagerProvider;
        private uj.a_2<ExportLinkApi> exportLinkApiProvider;
        private uj.a_2<ExportLinkRepository> exportLinkRepositoryProvider;
        private uj.a_2<PrintShopApi> printShopApiProvider;
        private uj.a_2<PrintShopService> printShopServiceProvider;
        private uj.a_2<SearchApi> searchApiProvider;
        private uj.a_2<SearchRepository> searchRepositoryProvider;
        /**
         * Passed to every SwitchingProvider, service component and activity-retained builder so
         * they can read this instance's provider fields and modules.
         */
        private final AppComponentImpl appComponentImpl = this;
        /**
         * Modules are kept in fields because the switch cases hand them to the static provide(...)
         * methods each time a binding is built.
         */
        private final DomainModule domainModule;
        private final NetworkModule networkModule;
        private final rf.a_2 contextModule;
        private final DataModule dataModule;
        private final ApplicationModule applicationModule;
        private final DatabaseModule databaseModule;
        private final SyncModule syncModule;

        /**
         * Builds a new AuthorizationManager per call, used only by case 4. It calls get() on the
         * token store but passes the sync controller provider to uf.b_2.a, so creating the HTTP
         * client does not itself call get() on the sync controller, which depends on that client.
         */
        private AuthorizationManager authorizationManager() {
            return new AuthorizationManager(uf.b_2.a(syncControllerProvider), tokenStoreProvider.get());
        }

        /**
         * Builds a new FileCache per call, used only when case 11 builds the database. It hands
         * over appDatabaseProvider through uf.b_2.a rather than calling get(), because the
         * database being built is the value that provider yields.
         */
        private FileCache fileCache() {
            return new FileCache(uf.b_2.a(appDatabaseProvider));
        }

        /**
         * Creates a new use case on every call around the shared dataSyncService. Application
         * injection, MainViewModel, NotificationsDialogViewModel and ThemesViewModel each get
         * their own use case object.
         */
        private ObservePreferencesUseCase getObservePreferencesUseCase() {
            return new ObservePreferencesUseCase(dataSyncServiceProvider.get());
        }

        /**
         * Assigns all provider fields. The order matters only where a holder must exist before its
         * provider is set. Ids are not in field order. For example userPreferences is id 2 but
         * assigned before dataSyncService, which is id 1.
         */
        private void initialize(ApplicationModule applicationModule, DataModule dataModule, rf.a_2 contextModule,
                NetworkModule networkModule, DatabaseModule databaseModule, DomainModule domainModule,
                SyncModule syncModule) {
            // Application scope is id 0. The database, account, page data, registration,
            // sync-worker, billing and storage cases all read it through get().
            applicationScopeProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 0));
            userPreferencesStoreProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 2));
            dataSyncServiceProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 1));
            // Bindings that depend on each other in a cycle are created as delegates and filled in later.
            httpClientProvider = new uf.a_2<>();
            jsonSerializerProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 8));
            retrofitProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 7));
            syncApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 6));
            libraryApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 9));
            apiTokensStoreProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 10));
            // Holder and filling are adjacent. The holder exists so that fileCache(), called
            // during case 11, can refer to this field.
            appDatabaseProvider = new uf.a_2<>();
            uf.a_2.a(appDatabaseProvider, uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 11)));
            appStateStoreProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 13));
            accountApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 15));
            userApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 16));
            libraryStateStoreProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 17));
            tokenStoreProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 18));
            pageDataApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 20));
            pageDataRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 21));
            settingsRepositoryProvider = new uf.a_2<>();
            installationApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 23));
            activationApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 24));
            accountRepositoryProvider = new uf.a_2<>();
            installationRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 22));
            documentsRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 19));
            // Completes the account holder once installation and documents have their providers.
            // Case 14 reaches case 19 through documentsRepositoryProvider.get(), and case 22
            // reaches back here, forming the account, installation and documents cycle.
            uf.a_2.a(accountRepositoryProvider, uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 14)));
            annotationsStateStoreProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 26));
            annotationApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 27));
            annotationRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 25));
            // Completes the settings holder after account (14) and annotation (25) are assigned.
            // Case 12 reads both through get(), plus appState (13).
            uf.a_2.a(settingsRepositoryProvider, uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 12)));
            syncControllerProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 5));
            // The HTTP client is completed only after syncController (5) is assigned, since case 4
            // hands syncControllerProvider to AuthorizationManager. Retrofit (7), and so every API
            // built on it, resolves through this holder.
            uf.a_2.a(httpClientProvider, uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 4)));
            authManagerProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 3));
            readerBackNavigationRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 28));
            pageStateApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 30));
            pageStateStoreProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 29));
            entryRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 31));
            profileApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 33));
            profileRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 32));
            // The public retrofit is assigned before legalApi (35), which reads it. The legal
            // repository (34) sits after both in the chain.
            publicRetrofitProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 36));
            legalApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 35));
            legalRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 34));
            itemApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 38));
            itemFetcherProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 37));
            backupApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 40));
            backupRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 39));
            syncLibraryUseCaseProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 41));
            linkHandlerProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 42));
            storageRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 43));
            billingManagerProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 45));
            exportLinkApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 46));
            exportLinkRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 44));
            printShopApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 48));
            printShopServiceProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 47));
            searchApiProvider = uf.d_2.a(new SwitchingProvider<>(appComponentImpl, 50));
            searchRepositoryProvider = uf.b_2.b(new SwitchingProvider<>(appComponentImpl, 49));
        }

        /**
         * Sets four application members in a fixed order: scope, a fresh preferences use case, the
         * auth manager from case 3, and the documents repository from case 19. Requesting the auth
         * manager pulls in the HTTP client. Requesting documents pulls in page data, the database
         * and dataSync.
         */
        private LookUpApplication injectLookUpApplication(LookUpApplication application) {
            LookUpApplication_MembersInjector.injectApplicationScope(application, applicationScopeProvider.get());
            LookUpApplication_MembersInjector.injectUserPreferencesUseCase(application, getObservePreferencesUseCase());
            LookUpApplication_MembersInjector.injectReaderAuthManager(application, authManagerProvider.get());
            LookUpApplication_MembersInjector.injectRepository(application, documentsRepositoryProvider.get());
            return application;
        }

        /**
         * Each call returns a new ServiceCBuilder bound to this component. Components built from
         * it share this component's provider fields.
         */
        @Override
        public pf.c_2 a() {
            return new ServiceCBuilder(appComponentImpl);
        }

        /**
         * Entry point for injecting the application object. All the work happens in
         * injectLookUpApplication.
         */
        @Override
        public void inject(LookUpApplication application) {
            injectLookUpApplication(application);
        }

        /**
         * Each call returns a new ActivityRetainedCBuilder, so each activity-retained component it
         * builds has its own lifecycle provider while sharing this component's bindings.
         */
        @Override
        public pf.b_2 c() {
            return new ActivityRetainedCBuilder(appComponentImpl);
        }

        /**
         * Stores all seven modules before calling initialize(). Switch cases read these fields
         * whenever get() runs, so the modules must be set before any provider can be requested.
         */
        private AppComponentImpl(ApplicationModule applicationModule, DataModule dataModule, rf.a_2 contextModule,
                NetworkModule networkModule, DatabaseModule databaseModule, DomainModule domainModule,
                SyncModule syncModule) {
            this.domainModule = domainModule;
            this.networkModule = networkModule;
            this.contextModule = contextModule;
            this.dataModule = dataModule;
            this.applicationModule = applicationModule;
            this.databaseModule = databaseModule;
            this.syncModule = syncModule;
            initialize(applicationModule, dataModule, contextModule, networkModule, databaseModule, domainModule,
                    syncModule);
        }

        // Creates the singleton binding that belongs to the given id.
        private static final class SwitchingProvider<T> implements uj.a_2<T> {
            /**
             * The owning component. get() reads its module and provider fields, so each
             * SwitchingProvider always resolves against the graph that created it.
             */
            private final AppComponentImpl appComponentImpl;
            /**
             * Selects which switch case get() runs. Only ids 0 through 50 have a case.
             */
            private final int id;

            /**
             * Construction only stores the two values. Nothing is built and no id is checked until
             * get() is called.
             */
            SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
                this.appComponentImpl = appComponentImpl;
                this.id = id;
            }

            /**
             * Builds the binding for this id, calling get() on whatever other provider fields that
             * case needs. The result is cast to T without a check, so a field declared with the
             * wrong type for its id would only fail where the value is used.
             */
            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                // Example: accountRepositoryProvider was set up with id 14, so its get() runs case
                // 14. That case calls accountApi (15), userApi (16), libraryState (17), database
                // (11), tokenStore (18), documents (19), the JSON serializer (8) and the scope
                // (0), and each of those runs its own case first.
                switch (id) {
                    // DispatcherProvider.provide() is called each time this case runs, and its
                    // result goes straight into ApplicationScopeProvider. No module or other
                    // binding is involved.
                    case 0:
                        return (T) ApplicationScopeProvider.provide(DispatcherProvider.provide());
                    // GaStateProvider.provide builds the value stored in dataSyncServiceProvider,
                    // from the domain module and the user preferences store (id 2).
                    case 1:
                        return (T) GaStateProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.userPreferencesStoreProvider.get());
                    // The preferences store and the other stores (cases 10, 13, 17 and 26) all
                    // come from the network module plus rf.c_2.a of the context module.
                    case 2:
                        return (T) UserPreferencesStoreProvider.provide(appComponentImpl.networkModule,
                                rf.c_2.a(appComponentImpl.contextModule));
                    // AuthManager gets rf.b_2.a of the context module and the HTTP client from id
                    // 4. The client in turn needs the token store and the sync controller
                    // provider.
                    case 3:
                        return (T) new AuthManager(rf.b_2.a(appComponentImpl.contextModule),
                                appComponentImpl.httpClientProvider.get());
                    // Reached through the httpClientProvider holder. A new AuthorizationManager is
                    // built on each run of this case.
                    case 4:
                        return (T) HttpClientProvider.provide(appComponentImpl.dataModule,
                                appComponentImpl.authorizationManager());
                    // The sync controller is built from seven bindings: syncApi (6), libraryApi
                    // (9), apiTokens (10), database (11), settings (12), installation (22) and
                    // tokenStore (18). Settings alone pulls in the account, documents and
                    // annotation repositories.
                    case 5:
                        return (T) SyncRepositoryProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule), appComponentImpl.syncApiProvider.get(),
                                appComponentImpl.libraryApiProvider.get(), appComponentImpl.apiTokensStoreProvider.get(),
                                appComponentImpl.appDatabaseProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.installationRepositoryProvider.get(),
                                appComponentImpl.tokenStoreProvider.get());
                    // Like every API case that uses retrofitProvider (9, 15, 16, 20, 23, 24, 27,
                    // 30, 33, 38, 40, 46, 48, 50), this passes the application module and the
                    // shared retrofit from id 7.
                    case 6:
                        return (T) SyncApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // BaseUrlProvider.provide(dataModule) is called again on each run rather than
                    // read from a field. Cases 21, 25, 36 and 43 call it the same way.
                    case 7:
                        return (T) RetrofitProvider.provide(appComponentImpl.dataModule,
                                appComponentImpl.httpClientProvider.get(),
                                BaseUrlProvider.provide(appComponentImpl.dataModule),
                                appComponentImpl.jsonSerializerProvider.get());
                    // Built with no dependencies. Retrofit (7), public retrofit (36) and the
                    // account repository (14) read it through jsonSerializerProvider.
                    case 8:
                        return (T) new JsonSerializer();
                    case 9:
                        return (T) LibraryApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    case 10:
                        return (T) ApiTokensStoreProvider.provide(appComponentImpl.networkModule,
                                rf.c_2.a(appComponentImpl.contextModule));
                    // Takes the context, a new FileCache and the application scope. The FileCache
                    // refers back to appDatabaseProvider, the same field this case's value ends up
                    // behind.
                    case 11:
                        return (T) AppDatabaseProvider.provide(appComponentImpl.databaseModule,
                                rf.c_2.a(appComponentImpl.contextModule), appComponentImpl.fileCache(),
                                appComponentImpl.applicationScopeProvider.get());
                    // Calls get() on account (14) and annotation (25). Both of those reach back to
                    // settings only through cases that hand settingsRepositoryProvider to
                    // uf.b_2.a, such as case 19, or read it at a later get().
                    case 12:
                        return (T) SettingsRepositoryProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.appStateStoreProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.annotationRepositoryProvider.get());
                    case 13:
                        return (T) AppStateStoreProvider.provide(appComponentImpl.networkModule,
                                rf.c_2.a(appComponentImpl.contextModule));
                    // Eight dependencies, including documents (19) and the database. Installation
                    // (22), which needs this repository, is not among them, which keeps the chain
                    // from leading straight back here.
                    case 14:
                        return (T) AccountRepositoryProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule), appComponentImpl.accountApiProvider.get(),
                                appComponentImpl.userApiProvider.get(), appComponentImpl.libraryStateStoreProvider.get(),
                                appComponentImpl.appDatabaseProvider.get(), appComponentImpl.tokenStoreProvider.get(),
                                appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.jsonSerializerProvider.get(),
                                appComponentImpl.applicationScopeProvider.get());
                    case 15:
                        return (T) AccountApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    case 16:
                        return (T) UserApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    case 17:
                        return (T) LibraryStateStoreProvider.provide(appComponentImpl.networkModule,
                                rf.c_2.a(appComponentImpl.contextModule));
                    // The token store wraps the api-token store from id 10, so both sync (5) and
                    // the HTTP client's AuthorizationManager reach the same tokens through these
                    // two providers.
                    case 18:
                        return (T) TokenStoreProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule),
                                appComponentImpl.apiTokensStoreProvider.get());
                    // SyncProvider builds the documents repository. Settings and installation are
                    // passed as uf.b_2.a of their providers, not via get(), because the chain 12 →
                    // 14 → 19 and 22 → 14 → 19 would otherwise call back into cases still running.
                    case 19:
                        return (T) SyncProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.libraryApiProvider.get(), appComponentImpl.pageDataApiProvider.get(),
                                appComponentImpl.appDatabaseProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                uf.b_2.a(appComponentImpl.settingsRepositoryProvider),
                                appComponentImpl.dataSyncServiceProvider.get(),
                                uf.b_2.a(appComponentImpl.installationRepositoryProvider));
                    case 20:
                        return (T) PageDataApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // SearchProvider builds the page data repository from the context, pageDataApi
                    // (20), the database, the base URL, the token store and the scope. Many view
                    // models and factories below depend on it.
                    case 21:
                        return (T) SearchProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule), appComponentImpl.pageDataApiProvider.get(),
                                appComponentImpl.appDatabaseProvider.get(),
                                BaseUrlProvider.provide(appComponentImpl.dataModule),
                                appComponentImpl.tokenStoreProvider.get(),
                                appComponentImpl.applicationScopeProvider.get());
                    // Needs the account repository through get(). The account repository reaches
                    // installation only indirectly through documents (19), which passes
                    // installation lazily.
                    case 22:
                        return (T) InstallationRepositoryProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.installationApiProvider.get(),
                                appComponentImpl.activationApiProvider.get(), appComponentImpl.libraryApiProvider.get(),
                                appComponentImpl.appDatabaseProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get());
                    case 23:
                        return (T) InstallationApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    case 24:
                        return (T) ActivationApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // The annotation repository depends on the database, preferences store,
                    // annotations state store, annotation API, page data (21), account (14),
                    // context and base URL, and it is itself an input to settings (12).
                    case 25:
                        return (T) AnnotationRepositoryProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.appDatabaseProvider.get(),
                                appComponentImpl.userPreferencesStoreProvider.get(),
                                appComponentImpl.annotationsStateStoreProvider.get(),
                                appComponentImpl.annotationApiProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(),
                                rf.c_2.a(appComponentImpl.contextModule),
                                BaseUrlProvider.provide(appComponentImpl.dataModule));
                    case 26:
                        return (T) AnnotationsStateStoreProvider.provide(appComponentImpl.networkModule,
                                rf.c_2.a(appComponentImpl.contextModule));
                    case 27:
                        return (T) AnnotationApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    case 28:
                        // ReadingSlotProvider.provide feeds readerBackNavigationRepositoryProvider and needs
                        // only the application scope.
                        return (T) ReadingSlotProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.applicationScopeProvider.get());
                    // RegistrationProvider builds the value held by pageStateStoreProvider, from
                    // the context, the database, pageStateApi (30) and the token store.
                    case 29:
                        return (T) RegistrationProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule), appComponentImpl.appDatabaseProvider.get(),
                                appComponentImpl.pageStateApiProvider.get(), appComponentImpl.tokenStoreProvider.get());
                    case 30:
                        return (T) PageStateApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // The entry repository needs only the database and dataSyncService. The item
                    // fetcher (37), AccountViewModel and the category view models read it.
                    case 31:
                        return (T) EntryRepositoryProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.appDatabaseProvider.get(),
                                appComponentImpl.dataSyncServiceProvider.get());
                    // PurchaseProvider builds the value held by profileRepositoryProvider, using
                    // the database, profileApi (33), settings (12) and the library state store
                    // (17).
                    case 32:
                        return (T) PurchaseProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.appDatabaseProvider.get(), appComponentImpl.profileApiProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.libraryStateStoreProvider.get());
                    case 33:
                        return (T) ProfileApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // AppConfigProvider builds the value held by legalRepositoryProvider, from the
                    // context, legalApi (35) and settings.
                    case 34:
                        return (T) AppConfigProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule), appComponentImpl.legalApiProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get());
                    // Unlike the other API cases, this reads publicRetrofitProvider (36), so
                    // building the legal API never calls get() on the HTTP client holder.
                    case 35:
                        return (T) LegalApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.publicRetrofitProvider.get());
                    // Takes the base URL and JSON serializer with no HTTP client, which keeps it
                    // outside the client cycle.
                    case 36:
                        return (T) PublicRetrofitProvider.provide(appComponentImpl.dataModule,
                                BaseUrlProvider.provide(appComponentImpl.dataModule),
                                appComponentImpl.jsonSerializerProvider.get());
                    // The item fetcher combines entry (31), settings, account, the database and
                    // itemApi (38). LibraryViewModel and MainViewModel read it.
                    case 37:
                        return (T) ItemFetcherProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.entryRepositoryProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.appDatabaseProvider.get(), appComponentImpl.itemApiProvider.get());
                    case 38:
                        return (T) ItemApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // SocialNetworksProvider builds the value held by backupRepositoryProvider,
                    // from the context, database, backupApi (40) and settings.
                    case 39:
                        return (T) SocialNetworksProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule), appComponentImpl.appDatabaseProvider.get(),
                                appComponentImpl.backupApiProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get());
                    case 40:
                        return (T) BackupApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // SyncWorkerProvider builds the value held by syncLibraryUseCaseProvider and
                    // is the only case that uses the sync module. It reads the scope, documents,
                    // installation, sync controller and account.
                    case 41:
                        return (T) SyncWorkerProvider.provide(appComponentImpl.syncModule,
                                appComponentImpl.applicationScopeProvider.get(),
                                appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.installationRepositoryProvider.get(),
                                appComponentImpl.syncControllerProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get());
                    // LibrarySyncProvider builds the link handler, and needs syncLibraryUseCase
                    // (41) in addition to the documents, page data, account and annotation
                    // repositories.
                    case 42:
                        return (T) LibrarySyncProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.annotationRepositoryProvider.get(),
                                appComponentImpl.syncLibraryUseCaseProvider.get());
                    // StorageProvider builds the storage repository, reading three stores (library
                    // state, api tokens, preferences), the database, the context and the base URL.
                    case 43:
                        return (T) StorageProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule), appComponentImpl.appDatabaseProvider.get(),
                                appComponentImpl.libraryStateStoreProvider.get(),
                                appComponentImpl.apiTokensStoreProvider.get(),
                                appComponentImpl.userPreferencesStoreProvider.get(),
                                BaseUrlProvider.provide(appComponentImpl.dataModule));
                    // BillingFlowProvider builds the value held by exportLinkRepositoryProvider,
                    // from billingManager (45), exportLinkApi (46), settings, the context and the
                    // scope.
                    case 44:
                        return (T) BillingFlowProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.billingManagerProvider.get(),
                                appComponentImpl.exportLinkApiProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                rf.c_2.a(appComponentImpl.contextModule),
                                appComponentImpl.applicationScopeProvider.get());
                    case 45:
                        return (T) new BillingManager();
                    case 46:
                        return (T) ExportLinkApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // DiagnosticProvider builds the value held by printShopServiceProvider,
                    // needing only printShopApi (48).
                    case 47:
                        return (T) DiagnosticProvider.provide(appComponentImpl.domainModule,
                                appComponentImpl.printShopApiProvider.get());
                    case 48:
                        return (T) PrintShopApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // FileProvider builds the value held by searchRepositoryProvider, from the
                    // context, documents, page data, the database and searchApi (50).
                    case 49:
                        return (T) FileProvider.provide(appComponentImpl.domainModule,
                                rf.c_2.a(appComponentImpl.contextModule),
                                appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.appDatabaseProvider.get(), appComponentImpl.searchApiProvider.get());
                    case 50:
                        return (T) SearchApiProvider.provide(appComponentImpl.applicationModule,
                                appComponentImpl.retrofitProvider.get());
                    // Any id without a case, such as 51, throws AssertionError(51) on the first
                    // get(). Construction never fails, so a bad id shows up only when the binding
                    // is first requested.
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Injects into Android services using the app component's providers. No provider fields of its
     * own are kept, and the Service given to the constructor is not stored.
     */
    private static final class ServiceCImpl extends ServiceComponent {
        private final ServiceCImpl serviceCImpl = this;
        private final AppComponentImpl appComponentImpl;

        /**
         * A DownloadService receives only the page data repository (id 21). Requesting it may
         * build the page data API, the database and the token store first.
         */
        private DownloadService injectDownloadService2(DownloadService service) {
            DownloadService_MembersInjector.injectDocumentFilesRepository(service,
                    appComponentImpl.pageDataRepositoryProvider.get());
            return service;
        }

        /**
         * Sets the application scope and then the sync controller (id 5), through the injector
         * method named injectRegistrationRepository. The sync controller pulls in most
         * repositories on first request.
         */
        private FcmService injectFcmService2(FcmService service) {
            FcmService_MembersInjector.injectApplicationScope(service,
                    appComponentImpl.applicationScopeProvider.get());
            FcmService_MembersInjector.injectRegistrationRepository(service,
                    appComponentImpl.syncControllerProvider.get());
            return service;
        }

        /**
         * Delegates to the private helper and discards the returned service.
         */
        @Override
        public void injectDownloadService(DownloadService service) {
            injectDownloadService2(service);
        }

        @Override
        public void injectFcmService(FcmService service) {
            injectFcmService2(service);
        }

        /**
         * The service argument is required by the builder but not kept. Injection depends only on
         * the app component.
         */
        private ServiceCImpl(AppComponentImpl appComponentImpl, Service service) {
            this.appComponentImpl = appComponentImpl;
        }
    }

    /**
     * Sits between the app component and each activity component. It owns one lifecycle provider,
     * and every ActivityCBuilder it hands out shares this instance.
     */
    private static final class ActivityRetainedCImpl extends ActivityRetainedComponent {
        /**
         * Assigned once in initialize(). a() returns its value, produced by the provider class
         * below with id 0.
         */
        private uj.a_2<mf.a_2> activityRetainedLifecycleProvider;
        private final ActivityRetainedCImpl activityRetainedCImpl = this;
        private final AppComponentImpl appComponentImpl;

        /**
         * Creates the lifecycle provider. id 0 is the only id ActivityRetainedCProvider accepts.
         */
        private void initialize() {
            activityRetainedLifecycleProvider = uf.b_2.b(
                    new ActivityRetainedCProvider<>(appComponentImpl, activityRetainedCImpl, 0));
        }

        /**
         * Returns the lifecycle value through the provider set in initialize(). It is valid only
         * after the constructor has run.
         */
        @Override
        public mf.a_2 a() {
            return activityRetainedLifecycleProvider.get();
        }

        /**
         * Each call returns a new ActivityCBuilder that shares this retained component and the app
         * component.
         */
        @Override
        public pf.a_2 b() {
            return new ActivityCBuilder(appComponentImpl, activityRetainedCImpl);
        }

        /**
         * Stores the app component before initialize(), since the provider created there keeps a
         * reference to this component.
         */
        private ActivityRetainedCImpl(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            initialize();
        }

        /**
         * Single-binding provider for the activity-retained scope. get() accepts only id 0.
         */
        private static final class ActivityRetainedCProvider<T> implements uj.a_2<T> {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedCImpl activityRetainedCImpl;
            private final int id;

            ActivityRetainedCProvider(AppComponentImpl appComponentImpl, ActivityRetainedCImpl activityRetainedCImpl,
                    int id) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.id = id;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                // Any id other than 0 throws AssertionError carrying that id. id 0 returns the
                // result of dagger.hilt.android.internal.managers.c_2.a().
                if (id != 0) {
                    throw new AssertionError(id);
                }
                return (T) dagger.hilt.android.internal.managers.c_2.a();
            }
        }
    }

    /**
     * Builds view models for one view model scope. Each provider field maps an id to one view
     * model class, and a() exposes them as a map keyed by class name. The savedStateHandle given
     * to this component is shared by every view model it builds.
     */
    private static final class ViewModelCImpl extends ViewModelComponent {
        private uj.a_2<AccountViewModel> accountViewModelProvider;
        private uj.a_2<ActivationCodeDetailsViewModel> activationCodeDetailsViewModelProvider;
        private uj.a_2<ActivationCodesViewModel> activationCodesViewModelProvider;
        private uj.a_2<AnnotationFiltersViewModel> annotationFiltersViewModelProvider;
        private uj.a_2<AnnotationFolderShareViewModel> annotationFolderShareViewModelProvider;
        private uj.a_2<AttachmentsViewModel> attachmentsViewModelProvider;
        private uj.a_2<CategoriesViewModel> categoriesViewModelProvider;
        private uj.a_2<CategoryPublicationsViewModel> categoryPublicationsViewModelProvider;
        private uj.a_2<ChangePasswordViewModel> changePasswordViewModelProvider;
        private uj.a_2<ContentViewModel> contentViewModelProvider;
        private uj.a_2<CreateCategoryViewModel> createCategoryViewModelProvider;
        private uj.a_2<DocumentVersionsListViewModel> documentVersionsListViewModelProvider;
        private uj.a_2<LanguagesViewModel> languagesViewModelProvider;
        private uj.a_2<LegalItemViewModel> legalItemViewModelProvider;
        private uj.a_2<LegalScreenViewModel> legalScreenViewModelProvider;
        private uj.a_2<LibraryCategoriesFilterViewModel> libraryCategoriesFilterViewModelProvider;
        private uj.a_2<LibraryDownloadsViewModel> libraryDownloadsViewModelProvider;
        private uj.a_2<LibraryFiltersViewModel> libraryFiltersViewModelProvider;
        private uj.a_2<LibraryViewModel> libraryViewModelProvider;
        private uj.a_2<LoginViewModel> loginViewModelProvider;
        private uj.a_2<MainScreenViewModel> mainScreenViewModelProvider;
        private uj.a_2<MainViewModel> mainViewModelProvider;
        private uj.a_2<MenuScreenViewModel> menuScreenViewModelProvider;
        private uj.a_2<NewsDetailsViewModel> newsDetailsViewModelProvider;
        private uj.a_2<NewsViewModel> newsViewModelProvider;
        private uj.a_2<NotificationsDialogViewModel> notificationsDialogViewModelProvider;
        private uj.a_2<PageShareViewModel> pageShareViewModelProvider;
        private uj.a_2<PrintShopViewModel> printShopViewModelProvider;
        private uj.a_2<PublicationDetailsViewModel> publicationDetailsViewModelProvider;
        private uj.a_2<PurchaseViewModel> purchaseViewModelProvider;
        private uj.a_2<ReaderViewModel> readerViewModelProvider;
        private uj.a_2<RecordAudioPopupViewModel> recordAudioPopupViewModelProvider;
        private uj.a_2<SearchViewModel> searchViewModelProvider;
        private uj.a_2<SignUpViewModel> signUpViewModelProvider;
        private uj.a_2<TableOfContentViewModel> tableOfContentViewModelProvider;
        private uj.a_2<ThemesViewModel> themesViewModelProvider;
        private uj.a_2<WekaLoginViewModel> wekaLoginViewModelProvider;
        private uj.a_2<WekaWebViewModel> wekaWebViewModelProvider;
        private final ViewModelCImpl viewModelCImpl = this;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedCImpl activityRetainedCImpl;
        /**
         * The one handle passed to every view model case that takes one (1, 4, 5, 6, 7, 9, 11, 13,
         * 23, 26, 27, 28, 29, 30, 32, 34).
         */
        private final androidx.lifecycle.e0_2 savedStateHandle;

        /**
         * Assigns ids 0 to 37 in alphabetical order of view model name. The providers are not
         * wrapped, so every get() on one of them builds a new view model. viewModelLifecycle is
         * accepted but not used here.
         */
        private void initialize(androidx.lifecycle.e0_2 savedStateHandle, mf.c_2 viewModelLifecycle) {
            accountViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 0);
            activationCodeDetailsViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 1);
            activationCodesViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 2);
            annotationFiltersViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 3);
            annotationFolderShareViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 4);
            attachmentsViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 5);
            categoriesViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 6);
            categoryPublicationsViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 7);
            changePasswordViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 8);
            contentViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 9);
            createCategoryViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 10);
            documentVersionsListViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 11);
            languagesViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 12);
            legalItemViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 13);
            legalScreenViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 14);
            libraryCategoriesFilterViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 15);
            libraryDownloadsViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 16);
            libraryFiltersViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 17);
            libraryViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 18);
            loginViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 19);
            mainScreenViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 20);
            mainViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 21);
            menuScreenViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 22);
            newsDetailsViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 23);
            newsViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 24);
            notificationsDialogViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 25);
            pageShareViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 26);
            printShopViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 27);
            publicationDetailsViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 28);
            purchaseViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 29);
            readerViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 30);
            recordAudioPopupViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 31);
            searchViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 32);
            signUpViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 33);
            tableOfContentViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 34);
            themesViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 35);
            wekaLoginViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 36);
            wekaWebViewModelProvider = new ViewModelProvider<>(appComponentImpl, activityRetainedCImpl, viewModelCImpl, 37);
        }

        /**
         * A new use case per call, around the shared dataSyncService. Only ThemesViewModel (case
         * 35) uses it.
         */
        private UpdatePreferencesUseCase updatePreferencesUseCase() {
            return new UpdatePreferencesUseCase(appComponentImpl.dataSyncServiceProvider.get());
        }

        // View model providers keyed by the view model's class name.
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Map<String, uj.a_2<androidx.lifecycle.k0_2>> a() {
            // 38 is passed as the size hint and matches the 38 entries added below. A view model
            // added to this map also needs a provider field, an assignment in initialize() and a
            // case in ViewModelProvider.get().
            return com.google.common.collect.u_2.<String, uj.a_2<androidx.lifecycle.k0_2>>b(38)
                    .d("de.peltetro.lookup.ui.main.account.account.AccountViewModel", (uj.a_2) accountViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.activation_codes.ActivationCodeDetailsViewModel",
                            (uj.a_2) activationCodeDetailsViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.activation_codes.ActivationCodesViewModel",
                            (uj.a_2) activationCodesViewModelProvider)
                    .d("de.peltetro.lookup.ui.reader.content.tabs.annotations.filter.AnnotationFiltersViewModel",
                            (uj.a_2) annotationFiltersViewModelProvider)
                    .d("de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareViewModel",
                            (uj.a_2) annotationFolderShareViewModelProvider)
                    .d("de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments.AttachmentsViewModel",
                            (uj.a_2) attachmentsViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.menu.categories.CategoriesViewModel",
                            (uj.a_2) categoriesViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.menu.categories.publications.CategoryPublicationsViewModel",
                            (uj.a_2) categoryPublicationsViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.account.password.ChangePasswordViewModel",
                            (uj.a_2) changePasswordViewModelProvider)
                    .d("de.peltetro.lookup.ui.reader.content.ContentViewModel", (uj.a_2) contentViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryViewModel",
                            (uj.a_2) createCategoryViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.library.versions_list.DocumentVersionsListViewModel",
                            (uj.a_2) documentVersionsListViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.menu.language.LanguagesViewModel",
                            (uj.a_2) languagesViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.menu.legal.LegalItemViewModel", (uj.a_2) legalItemViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.menu.legal.LegalScreenViewModel",
                            (uj.a_2) legalScreenViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.library.filter.categories.LibraryCategoriesFilterViewModel",
                            (uj.a_2) libraryCategoriesFilterViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.library.downloads.LibraryDownloadsViewModel",
                            (uj.a_2) libraryDownloadsViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.library.filter.LibraryFiltersViewModel",
                            (uj.a_2) libraryFiltersViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.library.LibraryViewModel", (uj.a_2) libraryViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.account.login.LoginViewModel", (uj.a_2) loginViewModelProvider)
                    .d("de.peltetro.lookup.MainScreenViewModel", (uj.a_2) mainScreenViewModelProvider)
                    .d("de.peltetro.lookup.MainViewModel", (uj.a_2) mainViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.menu.MenuScreenViewModel", (uj.a_2) menuScreenViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.news.details.NewsDetailsViewModel",
                            (uj.a_2) newsDetailsViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.news.NewsViewModel", (uj.a_2) newsViewModelProvider)
                    .d("de.peltetro.lookup.NotificationsDialogViewModel", (uj.a_2) notificationsDialogViewModelProvider)
                    .d("de.peltetro.lookup.ui.reader.page_share.PageShareViewModel", (uj.a_2) pageShareViewModelProvider)
                    .d("de.peltetro.lookup.ui.reader.printshop.PrintShopViewModel", (uj.a_2) printShopViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.library.details.PublicationDetailsViewModel",
                            (uj.a_2) publicationDetailsViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.purchase.PurchaseViewModel", (uj.a_2) purchaseViewModelProvider)
                    .d("de.peltetro.lookup.ui.reader.ReaderViewModel", (uj.a_2) readerViewModelProvider)
                    .d("de.peltetro.lookup.ui.reader.widget.RecordAudioPopupViewModel",
                            (uj.a_2) recordAudioPopupViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.search.SearchViewModel", (uj.a_2) searchViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.account.signup.SignUpViewModel", (uj.a_2) signUpViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel",
                            (uj.a_2) tableOfContentViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.menu.theme.ThemesViewModel", (uj.a_2) themesViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.account.login.weka.WekaLoginViewModel",
                            (uj.a_2) wekaLoginViewModelProvider)
                    .d("de.peltetro.lookup.ui.main.account.login.weka.WekaWebViewModel",
                            (uj.a_2) wekaWebViewModelProvider)
                    .a();
        }

        /**
         * Stores the handle before initialize(), since the view model cases read
         * viewModelCImpl.savedStateHandle when get() runs.
         */
        private ViewModelCImpl(AppComponentImpl appComponentImpl, ActivityRetainedCImpl activityRetainedCImpl,
                androidx.lifecycle.e0_2 savedStateHandle, mf.c_2 viewModelLifecycle) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.savedStateHandle = savedStateHandle;
            initialize(savedStateHandle, viewModelLifecycle);
        }

        /**
         * Builds view models by id. It holds references to all three enclosing components, but the
         * cases shown read only the app component and this view model component.
         */
        private static final class ViewModelProvider<T> implements uj.a_2<T> {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedCImpl activityRetainedCImpl;
            private final ViewModelCImpl viewModelCImpl;
            private final int id;

            ViewModelProvider(AppComponentImpl appComponentImpl, ActivityRetainedCImpl activityRetainedCImpl,
                    ViewModelCImpl viewModelCImpl, int id) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.viewModelCImpl = viewModelCImpl;
                this.id = id;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                // Ids match the alphabetical assignments in initialize(). A mismatch between a
                // field's id and its declared type would surface only as a ClassCastException
                // where the map value is used.
                switch (id) {
                    // Example: get() with id 0 calls accountRepositoryProvider.get(),
                    // entryRepositoryProvider.get() and profileRepositoryProvider.get() in that
                    // order, then returns a new AccountViewModel built from the three.
                    case 0:
                        return (T) new AccountViewModel(appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.entryRepositoryProvider.get(),
                                appComponentImpl.profileRepositoryProvider.get());
                    // The first case to take the saved state handle. It is passed last, after the
                    // installation and settings repositories.
                    case 1:
                        return (T) new ActivationCodeDetailsViewModel(
                                appComponentImpl.installationRepositoryProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    case 2:
                        return (T) new ActivationCodesViewModel(appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.installationRepositoryProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get());
                    // Uses dataSyncService together with the annotation repository. The same
                    // pairing appears in the AnnotationViewModel factory.
                    case 3:
                        return (T) new AnnotationFiltersViewModel(appComponentImpl.annotationRepositoryProvider.get(),
                                appComponentImpl.dataSyncServiceProvider.get());
                    case 4:
                        return (T) new AnnotationFolderShareViewModel(
                                appComponentImpl.annotationRepositoryProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    case 5:
                        // Takes rf.b_2.a of the context module as its last argument. Cases 13, 30
                        // and 31 and several factories below use the same call.
                        return (T) new AttachmentsViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.annotationRepositoryProvider.get(), viewModelCImpl.savedStateHandle,
                                rf.b_2.a(appComponentImpl.contextModule));
                    case 6:
                        return (T) new CategoriesViewModel(appComponentImpl.entryRepositoryProvider.get(),
                                viewModelCImpl.savedStateHandle);
                    case 7:
                        return (T) new CategoryPublicationsViewModel(appComponentImpl.entryRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    case 8:
                        return (T) new ChangePasswordViewModel(appComponentImpl.accountRepositoryProvider.get());
                    // Combines documents, page data, dataSync, reader back navigation and the
                    // handle. Its lists of repositories overlap with ContentTabViewModel's.
                    case 9:
                        return (T) new ContentViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.dataSyncServiceProvider.get(),
                                appComponentImpl.readerBackNavigationRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    case 10:
                        return (T) new CreateCategoryViewModel(appComponentImpl.entryRepositoryProvider.get());
                    case 11:
                        return (T) new DocumentVersionsListViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    // The only view model built with no arguments.
                    case 12:
                        return (T) new LanguagesViewModel();
                    case 13:
                        return (T) new LegalItemViewModel(rf.b_2.a(appComponentImpl.contextModule),
                                viewModelCImpl.savedStateHandle, appComponentImpl.legalRepositoryProvider.get());
                    case 14:
                        return (T) new LegalScreenViewModel(appComponentImpl.legalRepositoryProvider.get());
                    case 15:
                        return (T) new LibraryCategoriesFilterViewModel(appComponentImpl.dataSyncServiceProvider.get(),
                                appComponentImpl.entryRepositoryProvider.get());
                    case 16:
                        return (T) new LibraryDownloadsViewModel(appComponentImpl.pageDataRepositoryProvider.get());
                    case 17:
                        return (T) new LibraryFiltersViewModel(appComponentImpl.dataSyncServiceProvider.get());
                    // The widest view model, with eleven dependencies. Requesting it may build
                    // nearly the whole graph, including sync (5), the item fetcher (37) and the
                    // backup repository (39).
                    case 18:
                        return (T) new LibraryViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.dataSyncServiceProvider.get(),
                                appComponentImpl.legalRepositoryProvider.get(),
                                appComponentImpl.itemFetcherProvider.get(),
                                appComponentImpl.annotationRepositoryProvider.get(),
                                appComponentImpl.backupRepositoryProvider.get(),
                                appComponentImpl.syncLibraryUseCaseProvider.get(),
                                appComponentImpl.syncControllerProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.profileRepositoryProvider.get());
                    case 19:
                        return (T) new LoginViewModel(appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.installationRepositoryProvider.get(),
                                appComponentImpl.profileRepositoryProvider.get());
                    // Needs linkHandler (42), which in turn depends on syncLibraryUseCase (41), as
                    // well as storage (43) and the page state store (29).
                    case 20:
                        return (T) new MainScreenViewModel(appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.backupRepositoryProvider.get(),
                                appComponentImpl.linkHandlerProvider.get(),
                                appComponentImpl.annotationRepositoryProvider.get(),
                                appComponentImpl.pageStateStoreProvider.get(),
                                appComponentImpl.installationRepositoryProvider.get(),
                                appComponentImpl.storageRepositoryProvider.get());
                    // Gets its own new ObservePreferencesUseCase, as NotificationsDialogViewModel
                    // and ThemesViewModel do, while all three share the same dataSyncService
                    // inside.
                    case 21:
                        return (T) new MainViewModel(appComponentImpl.getObservePreferencesUseCase(),
                                appComponentImpl.linkHandlerProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.exportLinkRepositoryProvider.get(),
                                appComponentImpl.itemFetcherProvider.get());
                    case 22:
                        return (T) new MenuScreenViewModel(appComponentImpl.settingsRepositoryProvider.get());
                    case 23:
                        return (T) new NewsDetailsViewModel(appComponentImpl.backupRepositoryProvider.get(),
                                viewModelCImpl.savedStateHandle);
                    case 24:
                        return (T) new NewsViewModel(appComponentImpl.backupRepositoryProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.installationRepositoryProvider.get());
                    case 25:
                        return (T) new NotificationsDialogViewModel(appComponentImpl.getObservePreferencesUseCase());
                    case 26:
                        return (T) new PageShareViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    // Unlike most cases, the handle comes first, before printShopService (47) and
                    // documents. Argument order must follow the constructor.
                    case 27:
                        return (T) new PrintShopViewModel(viewModelCImpl.savedStateHandle,
                                appComponentImpl.printShopServiceProvider.get(),
                                appComponentImpl.documentsRepositoryProvider.get());
                    case 28:
                        return (T) new PublicationDetailsViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    case 29:
                        return (T) new PurchaseViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.exportLinkRepositoryProvider.get(),
                                appComponentImpl.billingManagerProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    // Takes eleven app bindings plus the handle and the context. The search
                    // repository (49) here is the one built by FileProvider.
                    case 30:
                        return (T) new ReaderViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.annotationRepositoryProvider.get(),
                                appComponentImpl.dataSyncServiceProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.searchRepositoryProvider.get(),
                                appComponentImpl.readerBackNavigationRepositoryProvider.get(),
                                appComponentImpl.pageStateStoreProvider.get(),
                                appComponentImpl.installationRepositoryProvider.get(), viewModelCImpl.savedStateHandle,
                                rf.b_2.a(appComponentImpl.contextModule));
                    // Depends only on the context, not on any repository.
                    case 31:
                        return (T) new RecordAudioPopupViewModel(rf.b_2.a(appComponentImpl.contextModule));
                    case 32:
                        return (T) new SearchViewModel(appComponentImpl.dataSyncServiceProvider.get(),
                                appComponentImpl.searchRepositoryProvider.get(),
                                appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.readerBackNavigationRepositoryProvider.get(), viewModelCImpl.savedStateHandle);
                    case 33:
                        return (T) new SignUpViewModel(appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.legalRepositoryProvider.get(),
                                appComponentImpl.profileRepositoryProvider.get());
                    case 34:
                        return (T) new TableOfContentViewModel(appComponentImpl.documentsRepositoryProvider.get(),
                                viewModelCImpl.savedStateHandle);
                    // Pairs a new observe use case from the app component with a new update use
                    // case from this component.
                    case 35:
                        return (T) new ThemesViewModel(appComponentImpl.getObservePreferencesUseCase(),
                                viewModelCImpl.updatePreferencesUseCase());
                    case 36:
                        return (T) new WekaLoginViewModel(appComponentImpl.accountRepositoryProvider.get());
                    case 37:
                        return (T) new WekaWebViewModel(appComponentImpl.accountRepositoryProvider.get());
                    // Ids outside 0 to 37 throw AssertionError when get() is called.
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Scope for one activity. It hands out six assisted factories whose create methods mix runtime
     * arguments with app-wide bindings, plus the builder for view model components.
     */
    private static final class ActivityCImpl extends ActivityComponent {
        private uj.a_2<PdfViewModel.Factory> pdfViewModelFactoryProvider;
        private uj.a_2<TableOfContentViewModel2.AssistedFactory> tableOfContentViewModelFactoryProvider;
        private uj.a_2<ContentTabViewModel.Factory> contentTabFactoryProvider;
        private uj.a_2<AnnotationViewModel.Factory> annotationViewModelFactoryProvider;
        private uj.a_2<FolderPreviewViewModel.Factory> folderPreviewViewModelFactoryProvider;
        private uj.a_2<BradeFen.Factory> bradeFenFactoryProvider;
        private final ActivityCImpl activityCImpl = this;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedCImpl activityRetainedCImpl;

        /**
         * Each factory provider goes through uf.d_2.a with its id from 0 to 5. The activity
         * argument is not stored.
         */
        private void initialize(Activity activity) {
            pdfViewModelFactoryProvider = uf.d_2.a(
                    new ActivityProvider<>(appComponentImpl, activityRetainedCImpl, activityCImpl, 0));
            tableOfContentViewModelFactoryProvider = uf.d_2.a(
                    new ActivityProvider<>(appComponentImpl, activityRetainedCImpl, activityCImpl, 1));
            contentTabFactoryProvider = uf.d_2.a(
                    new ActivityProvider<>(appComponentImpl, activityRetainedCImpl, activityCImpl, 2));
            annotationViewModelFactoryProvider = uf.d_2.a(
                    new ActivityProvider<>(appComponentImpl, activityRetainedCImpl, activityCImpl, 3));
            folderPreviewViewModelFactoryProvider = uf.d_2.a(
                    new ActivityProvider<>(appComponentImpl, activityRetainedCImpl, activityCImpl, 4));
            bradeFenFactoryProvider = uf.d_2.a(
                    new ActivityProvider<>(appComponentImpl, activityRetainedCImpl, activityCImpl, 5));
        }

        /**
         * Returns the factory from id 2. Every create call on it builds a new ContentTabViewModel.
         */
        @Override
        public ContentTabViewModel.Factory contentTabFactory() {
            return contentTabFactoryProvider.get();
        }

        /**
         * Combines the key set from e() with a new ViewModelCBuilder that shares this activity's
         * app and retained components.
         */
        @Override
        public qf.a_2.b_2 b() {
            return qf.b_2.a(e(), new ViewModelCBuilder(appComponentImpl, activityRetainedCImpl));
        }

        /**
         * Empty body, so calling it sets nothing on the activity.
         */
        @Override
        public void inject(MainActivity activity) {}

        @Override
        public PdfViewModel.Factory pdfViewModelFactory() {
            return pdfViewModelFactoryProvider.get();
        }

        // Class names of the view models that may be created through Hilt.
        @Override
        public Set<String> e() {
            // Calls route() on 37 route classes and resolvedViewModelName() once, every time e()
            // runs. Six values are passed directly and the remaining 32 in an array.
            return com.google.common.collect.v_2.D(DashboardRoute.route(), ActivationRoute.route(),
                    ActivationDetailsRoute.route(), WidgetRoute.route(), SettingsRoute.route(), TagsRoute.route(),
                    new String[]{CategoriesRoute.route(), DownloadsRoute.route(), HomeRoute.route(),
                    ReportRoute.route(), ContentRoute.route(), VersionsRoute.route(), FavoritesRoute.route(),
                    GalleryRoute.route(), GalleryDetailRoute.route(), UserRoute.route(), SearchRoute.route(),
                    ThemeRoute.route(), LibraryRoute.route(), LoginRoute.route(), PreviewRoute.route(),
                    FeedbackRoute.route(), MenuViewModelResolver.resolvedViewModelName(), JournalRoute.route(),
                    NewsRoute.route(), ArchiveRoute.route(), MoreRoute.route(), NotificationsRoute.route(),
                    PublicationDetailsRoute.route(), PurchaseRoute.route(), QrRoute.route(), BradeFenRoute.route(),
                    SearchScreenRoute.route(), SignUpRoute.route(), PhotoRoute.route(), HistoryRoute.route(),
                    GuideRoute.route(), GuideDetailRoute.route()});
        }

        /**
         * Returns the factory for id 3.
         */
        @Override
        public AnnotationViewModel.Factory annotationViewModelFactory() {
            return annotationViewModelFactoryProvider.get();
        }

        /**
         * Empty body, so this activity gets nothing injected through this call.
         */
        @Override
        public void inject(NotificationsDialogActivity activity) {}

        /**
         * Returns the factory for id 1.
         */
        @Override
        public TableOfContentViewModel2.AssistedFactory tableOfContentViewModelFactory() {
            return tableOfContentViewModelFactoryProvider.get();
        }

        /**
         * Returns the factory for id 4.
         */
        @Override
        public FolderPreviewViewModel.Factory folderPreviewViewModelFactory() {
            return folderPreviewViewModelFactoryProvider.get();
        }

        /**
         * Returns the factory for id 5.
         */
        @Override
        public BradeFen.Factory bradeFenFactory() {
            return bradeFenFactoryProvider.get();
        }

        /**
         * A new builder per call. Both savedStateHandle and viewModelLifecycle must be set before
         * its d().
         */
        @Override
        public pf.d_2 k() {
            return new ViewModelCBuilder(appComponentImpl, activityRetainedCImpl);
        }

        /**
         * Keeps only the app and retained components. The activity is passed to initialize() and
         * then dropped.
         */
        private ActivityCImpl(AppComponentImpl appComponentImpl, ActivityRetainedCImpl activityRetainedCImpl,
                Activity activity) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            initialize(activity);
        }

        /**
         * Builds one factory per id. Each factory reads app bindings only inside create, so
         * repositories are requested when a view model is made, not when the factory is.
         */
        private static final class ActivityProvider<T> implements uj.a_2<T> {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedCImpl activityRetainedCImpl;
            private final ActivityCImpl activityCImpl;
            private final int id;

            ActivityProvider(AppComponentImpl appComponentImpl, ActivityRetainedCImpl activityRetainedCImpl,
                    ActivityCImpl activityCImpl, int id) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.activityCImpl = activityCImpl;
                this.id = id;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                int providerId = id;
                // Nested checks stand in for a switch. Example: id 4 fails the first four
                // inequality tests, then providerId != 4 is false, so the inner block is skipped
                // and the FolderPreviewViewModel factory is returned. Only ids 0 to 5 escape the
                // AssertionError.
                if (providerId != 0) {
                    if (providerId != 1) {
                        if (providerId != 2) {
                            if (providerId != 3) {
                                if (providerId != 4) {
                                    if (providerId != 5) {
                                        throw new AssertionError(id);
                                    }
                                    // Each create passes the Uri and the context into a new
                                    // BradeFen. No repository is involved.
                                    return (T) new BradeFen.Factory() {
                                        @Override
                                        public BradeFen create(Uri uri) {
                                            return new BradeFen(uri, rf.b_2.a(appComponentImpl.contextModule));
                                        }
                                    };
                                }
                                // Runtime arguments come first (link, version, folder, index),
                                // followed by the annotation, page data and back navigation
                                // repositories and the context.
                                return (T) new FolderPreviewViewModel.Factory() {
                                    @Override
                                    public FolderPreviewViewModel create(DocumentLinkData link,
                                            DocumentVersionExtended version, FolderData folder, int index) {
                                        return new FolderPreviewViewModel(link, version, folder, index,
                                                appComponentImpl.annotationRepositoryProvider.get(),
                                                appComponentImpl.pageDataRepositoryProvider.get(),
                                                appComponentImpl.readerBackNavigationRepositoryProvider.get(),
                                                rf.b_2.a(appComponentImpl.contextModule));
                                    }
                                };
                            }
                            // Same runtime arguments as FolderPreviewViewModel, but the app
                            // bindings are annotation, back navigation, dataSync and account.
                            return (T) new AnnotationViewModel.Factory() {
                                @Override
                                public AnnotationViewModel create(DocumentLinkData link,
                                        DocumentVersionExtended version, FolderData folder, int index) {
                                    return new AnnotationViewModel(link, version, folder, index,
                                            appComponentImpl.annotationRepositoryProvider.get(),
                                            appComponentImpl.readerBackNavigationRepositoryProvider.get(),
                                            appComponentImpl.dataSyncServiceProvider.get(),
                                            appComponentImpl.accountRepositoryProvider.get(),
                                            rf.b_2.a(appComponentImpl.contextModule));
                                }
                            };
                        }
                        // Adds page data and documents to the back navigation and annotation
                        // repositories. The folder and index come from the caller.
                        return (T) new ContentTabViewModel.Factory() {
                            @Override
                            public ContentTabViewModel create(DocumentLinkData link, DocumentVersionExtended version,
                                    FolderData folder, int index) {
                                return new ContentTabViewModel(link, version, folder, index,
                                        appComponentImpl.pageDataRepositoryProvider.get(),
                                        appComponentImpl.documentsRepositoryProvider.get(),
                                        appComponentImpl.readerBackNavigationRepositoryProvider.get(),
                                        appComponentImpl.annotationRepositoryProvider.get(),
                                        rf.b_2.a(appComponentImpl.contextModule));
                            }
                        };
                    }
                    // Takes only a link and a version at runtime, and page data from the app
                    // component.
                    return (T) new TableOfContentViewModel2.AssistedFactory() {
                        @Override
                        public TableOfContentViewModel2 create(DocumentLinkData link, DocumentVersionExtended version) {
                            return new TableOfContentViewModel2(link, version,
                                    appComponentImpl.pageDataRepositoryProvider.get());
                        }
                    };
                }
                // The widest factory: six runtime arguments, including the page and page info
                // lists, then eight app bindings and the context.
                return (T) new PdfViewModel.Factory() {
                    @Override
                    public PdfViewModel create(DocumentLinkData link, DocumentVersionExtended version,
                            FolderData folder, int index, List<DocumentPage> pages, List<PageInfo> pageInfos) {
                        return new PdfViewModel(link, version, folder, index, pages, pageInfos,
                                appComponentImpl.pageDataRepositoryProvider.get(),
                                appComponentImpl.documentsRepositoryProvider.get(),
                                appComponentImpl.annotationRepositoryProvider.get(),
                                appComponentImpl.dataSyncServiceProvider.get(),
                                appComponentImpl.readerBackNavigationRepositoryProvider.get(),
                                appComponentImpl.accountRepositoryProvider.get(),
                                appComponentImpl.settingsRepositoryProvider.get(),
                                appComponentImpl.pageStateStoreProvider.get(),
                                rf.b_2.a(appComponentImpl.contextModule));
                    }
                };
            }
        }
    }

    /**
     * Collects the Service before building a service component. a(...) must be called before d().
     */
    private static final class ServiceCBuilder implements pf.c_2 {
        private Service service;
        private final AppComponentImpl appComponentImpl;

        /**
         * Passes the stored service and its class to uf.c_2.a before constructing, so calling d()
         * without a(...) never reaches ServiceCImpl.
         */
        @Override
        public ServiceComponent d() {
            uf.c_2.a(service, Service.class);
            return new ServiceCImpl(appComponentImpl, service);
        }

        /**
         * Stores the service after passing it through uf.c_2.b and returns this builder for
         * chaining.
         */
        @Override
        public ServiceCBuilder a(Service service) {
            this.service = uf.c_2.b(service);
            return this;
        }

        private ServiceCBuilder(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }
    }

    /**
     * Gathers the saved state handle and the lifecycle for one view model component. Both setters
     * must be called before d().
     */
    private static final class ViewModelCBuilder implements pf.d_2 {
        private androidx.lifecycle.e0_2 savedStateHandle;
        private mf.c_2 viewModelLifecycle;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedCImpl activityRetainedCImpl;

        /**
         * Checks both values in order, the handle first. The new component shares the app and
         * retained components given to this builder.
         */
        @Override
        public ViewModelComponent d() {
            uf.c_2.a(savedStateHandle, androidx.lifecycle.e0_2.class);
            uf.c_2.a(viewModelLifecycle, mf.c_2.class);
            return new ViewModelCImpl(appComponentImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
        }

        /**
         * Stores the handle after uf.c_2.b. It becomes viewModelCImpl.savedStateHandle for every
         * view model built from the resulting component.
         */
        @Override
        public ViewModelCBuilder b(androidx.lifecycle.e0_2 savedStateHandle) {
            this.savedStateHandle = uf.c_2.b(savedStateHandle);
            return this;
        }

        /**
         * Stores the lifecycle, which ViewModelCImpl accepts but does not keep.
         */
        @Override
        public ViewModelCBuilder a(mf.c_2 viewModelLifecycle) {
            this.viewModelLifecycle = uf.c_2.b(viewModelLifecycle);
            return this;
        }

        private ViewModelCBuilder(AppComponentImpl appComponentImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }
    }

    /**
     * Gathers the Activity for one activity component, tied to the retained component that created
     * this builder.
     */
    private static final class ActivityCBuilder implements pf.a_2 {
        private Activity activity;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedCImpl activityRetainedCImpl;

        @Override
        public ActivityCBuilder a(Activity activity) {
            this.activity = uf.c_2.b(activity);
            return this;
        }

        /**
         * Checks the activity, then builds an ActivityCImpl whose factory providers are set up in
         * its constructor.
         */
        @Override
        public ActivityComponent d() {
            uf.c_2.a(activity, Activity.class);
            return new ActivityCImpl(appComponentImpl, activityRetainedCImpl, activity);
        }

        private ActivityCBuilder(AppComponentImpl appComponentImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }
    }

    /**
     * Needs no inputs. d() can be called directly.
     */
    private static final class ActivityRetainedCBuilder implements pf.b_2 {
        private final AppComponentImpl appComponentImpl;

        /**
         * Each call builds a new ActivityRetainedCImpl with its own lifecycle provider, sharing
         * only the app component.
         */
        @Override
        public ActivityRetainedComponent d() {
            return new ActivityRetainedCImpl(appComponentImpl);
        }

        private ActivityRetainedCBuilder(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }
    }
}

/*
 * Wires a tree of Dagger Hilt components for the app. The root application component sits at the
 * top, with an activity-retained component below it, then activity, fragment, view, view-model and
 * view-with-fragment components. Each component below the root is created by a builder that its
 * parent hands out. Each child keeps references to all its ancestors, so a provider at any level
 * can reach bindings above it; for example, the weather view model pulls the application's config
 * store. Bindings come from SwitchingProvider classes that pick what to construct by an integer id
 * fixed when the provider is made. Builders that take an Android object or holder require it to be
 * set before build().
 */
package o;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dradenia.android.library.ntrip.gui.NtripEditParamsViewModel;
import com.dradenia.android.library.weather.features.weather.WeatherViewModel;
import com.dradenia.locus.features.search.SearchTypeSelectionViewModel;
import com.dradenia.locus.gis.gui.itemDetail.enumSelection.EnumerationSelectionViewModel;
import com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog;
import com.dradenia.locus.gis.gui.layerDb.EnumerationsViewModel;
import com.dradenia.locus.gis.gui.layerDb.style.AddEditRuleDialog;
import com.dradenia.locus.gis.gui.layerDb.style.ChangeStyleModeDialog;
import com.dradenia.locus.gis.gui.layerDb.style.StyleFragment;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Holds only nested builders and components. The static builder() is the single entry point, and
 * the root it builds takes no arguments.
 */
public final class ComponentFactories {
   public ComponentFactories() {
   }

   /**
    * Each call returns a new, independent builder.
    */
   public static ApplicationComponentBuilder builder() {
      return new ApplicationComponentBuilder();
   }

   public static final class ApplicationComponentBuilder {
      private ApplicationComponentBuilder() {
      }

      /**
       * The module argument is neither stored nor read. The method returns this same builder so
       * that a chained call still ends in build().
       */
      @Deprecated
      public ApplicationComponentBuilder applicationContextModule(ApplicationContextModule module) {
         return this;
      }

      /**
       * Each call creates a new ApplicationComponentImpl. Two calls give two roots whose providers
       * are separate.
       */
      public AppComponents.ApplicationComponent build() {
         return new ApplicationComponentImpl();
      }
   }

   /**
    * Collects the Activity for one ActivityComponent.
    * ActivityRetainedComponentImpl.activityComponentBuilder makes a new instance on each call, so
    * the activity field is never shared between builders.
    */
   static final class ActivityComponentBuilderImpl implements ActivityComponentBuilderEntry {
      private Activity activity;
      private final ApplicationComponentImpl applicationComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private ActivityComponentBuilderImpl(ApplicationComponentImpl applicationComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
         this.applicationComponentImpl = applicationComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      }

      public ActivityComponentBuilderImpl activity(Activity activity) {
         // The argument goes through StringDecoder.checkNotNull before it is stored. build()
         // checks the stored field.
         this.activity = StringDecoder.checkNotNull(activity);
         return this;
      }

      public AppComponents.ActivityComponent build() {
         // activity() must have been called before build(). checkRequirement receives the field
         // and Activity.class before the component is constructed.
         StringDecoder.checkRequirement(this.activity, Activity.class);
         return new ActivityComponentImpl(this.applicationComponentImpl, this.activityRetainedComponentImpl, this.activity);
      }

      /**
       * Interface entry point that delegates to activity(), so both paths share the same check.
       */
      @Override
      public ActivityComponentBuilder activityComponentBuilder(Activity activity) {
         return this.activity(activity);
      }

      /**
       * Interface entry point that delegates to build(), so the requirement check still runs.
       */
      @Override
      public BaseActivityComponent buildActivityComponent() {
         return this.build();
      }
   }

   /**
    * Per-activity component with no providers of its own. It hands out builders for fragment, view
    * and view-model components, passing self so each child links back to this activity.
    */
   static final class ActivityComponentImpl extends AppComponents.ActivityComponent {
      private final ActivityComponentImpl self;
      private final ApplicationComponentImpl applicationComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      @Override
      public ViewModelFactories.Builder getViewModelFactoryBuilder() {
         // Builds a fresh ViewModelComponentBuilderImpl on every call, tied to this activity's
         // application and retained components. It pairs that builder with the key set from
         // viewModelKeys(), so each request starts a separate view-model component.
         return ViewModelFactoryProvider.builder(this.viewModelKeys(), new ViewModelComponentBuilderImpl(this.applicationComponentImpl, this.activityRetainedComponentImpl));
      }

      @Override
      public FragmentComponentBuilder fragmentComponentBuilder() {
         // Each call returns a new fragment builder carrying this activity's ancestors plus this
         // component.
         return new FragmentComponentBuilderImpl(this.applicationComponentImpl, this.activityRetainedComponentImpl, this.self);
      }

      @Override
      public ViewScopeBuilder viewComponentBuilder() {
         return new ViewComponentBuilderImpl(this.applicationComponentImpl, this.activityRetainedComponentImpl, this.self);
      }

      public Set<String> viewModelKeys() {
         // Merges the keys from five sources into one set. The 5 passed to KeySets.builder matches
         // the five add calls that follow.
         return KeySets.builder(5).add(HiltViewModelKeys.keys()).add(ActivityRetainedKeys.viewModelKeys()).add(ActivityKeys.viewModelKeys()).add(FragmentKeys.viewModelKeys()).add(ViewModelKeys.viewModelKeys()).build();
      }

      private ActivityComponentImpl(ApplicationComponentImpl applicationComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activity) {
         this.self = this;
         this.applicationComponentImpl = applicationComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      }
   }

   /**
    * Needs nothing beyond the application component, which it receives from
    * ApplicationComponentImpl.activityRetainedComponentBuilder.
    */
   static final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilderEntry {
      private final ApplicationComponentImpl application;

      private ActivityRetainedComponentBuilderImpl(ApplicationComponentImpl application) {
         this.application = application;
      }

      /**
       * Each call creates a new retained component, with its own ScopeMarker provider.
       */
      public AppComponents.ActivityRetainedComponent builder() {
         return new ActivityRetainedComponentImpl(this.application);
      }

      @Override
      public ComponentBuilder2 activityRetainedComponentBuilder() {
         return this.builder();
      }
   }

   /**
    * Sits between the application and each activity. It owns one provider, for the ScopeMarker,
    * and every activity builder it creates carries this component as its retained parent.
    */
   static final class ActivityRetainedComponentImpl extends AppComponents.ActivityRetainedComponent {
      private Provider2<ScopeMarker> activityRetainedLifecycleProvider;
      private final ActivityRetainedComponentImpl self;
      private final ApplicationComponentImpl application;

      @Override
      public ActivityComponentBuilder activityComponentBuilder() {
         return new ActivityComponentBuilderImpl(this.application, this.self);
      }

      @Override
      public ScopeMarker getScopeMarker() {
         // Reads the provider set in initialize. The constructor runs initialize, so this field is
         // never reached before it is assigned.
         return this.activityRetainedLifecycleProvider.get();
      }

      private void initialize() {
         // Id 0 is the only id the retained SwitchingProvider handles. The provider is wrapped by
         // ScopedProviders.provider before being stored.
         this.activityRetainedLifecycleProvider = ScopedProviders.provider(new SwitchingProvider<>(this.application, this.self, 0));
      }

      private ActivityRetainedComponentImpl(ApplicationComponentImpl application) {
         this.self = this;
         this.application = application;
         // initialize runs last, after self and application are set, because the provider it
         // builds captures both of them.
         this.initialize();
      }

      /**
       * Provider for the retained level. It keeps both the application and the retained component,
       * although its only case needs neither.
       */
      static final class SwitchingProvider<T> implements Provider2<T> {
         private final ApplicationComponentImpl application;
         private final ActivityRetainedComponentImpl retained;
         private final int id;

         SwitchingProvider(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, int id) {
            this.application = application;
            this.retained = retained;
            this.id = id;
         }

         @Override
         public T get() {
            // Id 0 returns ComponentSupport.create(). Any other id throws AssertionError carrying
            // that id.
            if (this.id == 0) {
               return (T)ComponentSupport.create();
            } else {
               throw new AssertionError(this.id);
            }
         }
      }
   }

   /**
    * Root component holding three application-wide providers. The config store depends on the
    * other two, and that link is made only inside SwitchingProvider.get, not at wiring time.
    */
   static final class ApplicationComponentImpl extends AppComponents.ApplicationComponent {
      private Provider2<ConfigStore> configStoreProvider;
      private Provider2<NetworkHelper> networkHelperProvider;
      private Provider2<ServiceRegistry> serviceRegistryProvider;
      private final ApplicationComponentImpl self;

      // Gives the nested providers access to the network helper binding.
      static Provider2 networkHelperProviderOf(ApplicationComponentImpl application) {
         return application.networkHelperProvider;
      }

      @Override
      public MapHolder mapHolder() {
         // Returns a new holder around an immutable empty map on each call.
         return MapHolders.of(Collections.emptyMap());
      }

      @Override
      public Set<Boolean> flags() {
         // Collections.emptySet is immutable, so callers cannot add flags to the returned set.
         return Collections.emptySet();
      }

      @Override
      public ActivityRetainedComponentBuilder activityRetainedComponentBuilder() {
         // Passes self so the new retained component keeps a link back to this root.
         return new ActivityRetainedComponentBuilderImpl(this.self);
      }

      /**
       * Ids are fixed here: 1 is the service registry, 2 the network helper and 0 the config
       * store. The id-0 provider reads the other two fields only when get() runs, so all three
       * assignments must finish before anything calls get on configStoreProvider. The constructor
       * ensures this by calling initialize right away.
       */
      private void initialize() {
         this.serviceRegistryProvider = ScopedProviders.provider(new SwitchingProvider<>(this.self, 1));
         this.networkHelperProvider = ScopedProviders.provider(new SwitchingProvider<>(this.self, 2));
         this.configStoreProvider = ScopedProviders.provider(new SwitchingProvider<>(this.self, 0));
      }

      private ApplicationComponentImpl() {
         this.self = this;
         // self is assigned before initialize, because the providers capture it.
         this.initialize();
      }

      /**
       * Provider for the application level. It keeps the root so that id 0 can reach the root's
       * other two providers.
       */
      static final class SwitchingProvider<T> implements Provider2<T> {
         private final ApplicationComponentImpl application;
         private final int id;

         SwitchingProvider(ApplicationComponentImpl application, int id) {
            this.application = application;
            this.id = id;
         }

         @Override
         public T get() {
            // Example: for id 0, get() first fetches the registry through serviceRegistryProvider,
            // which is id 1 and returns ServiceRegistryModule.provide(). It then fetches the
            // helper through networkHelperProviderOf, which is id 2 and returns new
            // NetworkHelper(). Finally it casts the helper to ConfigPersister and passes both
            // values to the ConfigStore constructor.
            int id = this.id;
            if (id != 0) {
               if (id != 1) {
                  if (id == 2) {
                     return (T) new NetworkHelper();
                  } else {
                     // Reached for any id other than 0, 1 or 2.
                     throw new AssertionError(this.id);
                  }
               } else {
                  return (T)ServiceRegistryModule.provide();
               }
            } else {
               ServiceRegistry serviceRegistry = this.application.serviceRegistryProvider.get();
               return (T)(new ConfigStore(serviceRegistry, (ConfigPersister)ApplicationComponentImpl.networkHelperProviderOf(this.application).get()));
            }
         }
      }
   }

   /**
    * Made by an activity component for one fragment. It carries all three ancestor components so
    * the fragment component can reach any of them.
    */
   static final class FragmentComponentBuilderImpl implements FragmentComponentBuilderEntry {
      private Fragment fragment;
      private final ApplicationComponentImpl applicationComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
      private final ActivityComponentImpl activityComponentImpl;

      private FragmentComponentBuilderImpl(ApplicationComponentImpl applicationComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityComponentImpl activityComponentImpl) {
         this.applicationComponentImpl = applicationComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
         this.activityComponentImpl = activityComponentImpl;
      }

      public FragmentComponentBuilderImpl fragment(Fragment fragment) {
         // The fragment goes through StringDecoder.checkNotNull before it is stored for build().
         this.fragment = StringDecoder.checkNotNull(fragment);
         return this;
      }

      public AppComponents.FragmentComponent build() {
         // fragment() must be called before build().
         StringDecoder.checkRequirement(this.fragment, Fragment.class);
         return new FragmentComponentImpl(this.applicationComponentImpl, this.activityRetainedComponentImpl, this.activityComponentImpl, this.fragment);
      }

      @Override
      public BaseFragmentComponent buildFragmentComponent() {
         return this.build();
      }

      @Override
      public FragmentComponentBuilder fragmentComponentBuilder(Fragment fragment) {
         return this.fragment(fragment);
      }
   }

   /**
    * Injects one dialog or fragment type per inject method with view-model factory creators. Seven
    * creator providers, with ids 0 to 6, are set in initialize. Each inject method fetches the
    * creators it needs and hands them to the matching injector class.
    */
   static final class FragmentComponentImpl extends AppComponents.FragmentComponent {
      private Provider2<CollectionItemsViewModelFactory.Creator> collectionItemsFactory;
      private Provider2<EditableViewModelFactory.Creator> editableFactory;
      private Provider2<FreezesTextViewModelFactory.Creator> freezesTextFactory;
      private Provider2<HeightViewModelFactory.Creator> heightFactory;
      private Provider2<HorizontallyScrollingViewModelFactory.Creator> horizontallyScrollingFactory;
      private final FragmentComponentImpl self;
      private Provider2<SpannableViewModelFactory.Creator> spannableFactory;
      private Provider2<TextIsSelectableViewModelFactory.Creator> textIsSelectableFactory;
      private final ActivityRetainedComponentImpl retained;
      private final ApplicationComponentImpl application;
      private final ActivityComponentImpl activity;

      @Override
      public void injectAddEditAttributeDialog(AddEditAttributeDialog dialog) {
         this.injectAttributeDialogImpl(dialog);
      }

      @Override
      public void injectAddEditRuleDialog(AddEditRuleDialog dialog) {
         this.injectRuleDialogImpl(dialog);
      }

      @Override
      public void injectChangeStyleModeDialog(ChangeStyleModeDialog dialog) {
         this.injectModeDialogImpl(dialog);
      }

      @Override
      public void injectStyleFragment(StyleFragment fragment) {
         this.injectStyleFragmentImpl(fragment);
      }

      @Override
      public ViewModelFactories.Builder getViewModelFactoryBuilder() {
         // A fragment shares its activity's view-model builder rather than making its own, so the
         // view-model keys and components come from the activity level.
         return this.activity.getViewModelFactoryBuilder();
      }

      @Override
      public ViewHandle viewWithFragmentComponentBuilder() {
         // Each call gives a new builder for a view inside this fragment, with this fragment
         // component as parent.
         return new ViewWithFragmentBuilderImpl(this.application, this.retained, this.activity, this.self);
      }

      private AddEditAttributeDialog injectAttributeDialogImpl(AddEditAttributeDialog dialog) {
         // AddEditAttributeDialog needs only the collection-items creator, which is id 0.
         AddEditAttributeDialogInjector.injectFactory(dialog, this.collectionItemsFactory.get());
         return dialog;
      }

      private AddEditRuleDialog injectRuleDialogImpl(AddEditRuleDialog dialog) {
         // AddEditRuleDialog needs four creators, which are injected in this order: editable (id
         // 1), freezes-text (id 2), spannable (id 3) and height (id 4).
         AddEditRuleDialogInjector.injectEditableFactory(dialog, this.editableFactory.get());
         AddEditRuleDialogInjector.injectFreezesTextFactory(dialog, this.freezesTextFactory.get());
         AddEditRuleDialogInjector.injectSpannableFactory(dialog, this.spannableFactory.get());
         AddEditRuleDialogInjector.injectHeightFactory(dialog, this.heightFactory.get());
         return dialog;
      }

      private ChangeStyleModeDialog injectModeDialogImpl(ChangeStyleModeDialog dialog) {
         // ChangeStyleModeDialog gets the horizontally-scrolling creator, which is id 5.
         ChangeStyleModeDialogInjector.injectFactory(dialog, this.horizontallyScrollingFactory.get());
         return dialog;
      }

      private StyleFragment injectStyleFragmentImpl(StyleFragment fragment) {
         // StyleFragment gets the text-is-selectable creator, which is id 6.
         StyleFragmentInjector.injectFactory(fragment, this.textIsSelectableFactory.get());
         return fragment;
      }

      /**
       * Each id must match a case in SwitchingProvider.get: 0 collection items, 1 editable, 2
       * freezes text, 3 spannable, 4 height, 5 horizontally scrolling, 6 text is selectable. Each
       * provider is wrapped by CachedProviders.provider.
       */
      private void initialize(final Fragment fragment) {
         this.collectionItemsFactory = CachedProviders.provider(new SwitchingProvider<>(this.application, this.retained, this.activity, this.self, 0));
         this.editableFactory = CachedProviders.provider(new SwitchingProvider<>(this.application, this.retained, this.activity, this.self, 1));
         this.freezesTextFactory = CachedProviders.provider(new SwitchingProvider<>(this.application, this.retained, this.activity, this.self, 2));
         this.spannableFactory = CachedProviders.provider(new SwitchingProvider<>(this.application, this.retained, this.activity, this.self, 3));
         this.heightFactory = CachedProviders.provider(new SwitchingProvider<>(this.application, this.retained, this.activity, this.self, 4));
         this.horizontallyScrollingFactory = CachedProviders.provider(new SwitchingProvider<>(this.application, this.retained, this.activity, this.self, 5));
         this.textIsSelectableFactory = CachedProviders.provider(new SwitchingProvider<>(this.application, this.retained, this.activity, this.self, 6));
      }

      private FragmentComponentImpl(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, ActivityComponentImpl activity, Fragment fragment) {
         this.self = this;
         this.application = application;
         this.retained = retained;
         this.activity = activity;
         // initialize runs after the ancestor fields and self are set, since every provider it
         // creates captures them.
         this.initialize(fragment);
      }

      static final class SwitchingProvider<T> implements Provider2<T> {
         private final ActivityComponentImpl activity;
         private final ApplicationComponentImpl application;
         private final FragmentComponentImpl fragment;
         private final int id;
         private final ActivityRetainedComponentImpl retained;

         SwitchingProvider(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, ActivityComponentImpl activity, FragmentComponentImpl fragment, int id) {
            this.application = application;
            this.retained = retained;
            this.activity = activity;
            this.fragment = fragment;
            this.id = id;
         }

         @Override
         public T get() {
            // Each case returns a new anonymous Creator whose create method passes its arguments
            // straight to the factory constructor. Example: id 4 returns a Creator whose
            // create(holder, context, serviceContext) returns new HeightViewModelFactory(holder,
            // context, serviceContext).
            switch(this.id) {
            case 0:
               // The collection-items creator takes an Integer value in place of a
               // SavedStateHandleHolder.
               return (T) new CollectionItemsViewModelFactory.Creator() {
                  @Override
                  public CollectionItemsViewModelFactory create(Integer value, ViewModelContext context) {
                     return new CollectionItemsViewModelFactory(value, context);
                  }
               };
            case 1:
               {
                  SwitchingProvider<T> provider = this;
                  return (T) new EditableViewModelFactory.Creator() {
                     @Override
                     public EditableViewModelFactory create(SavedStateHandleHolder holder, ViewModelContext context) {
                        return (new EditableViewModelFactory(holder, context));
                     }
                  };
               }
            case 2:
               {
                  SwitchingProvider<T> provider = this;
                  return (T) new FreezesTextViewModelFactory.Creator() {
                     @Override
                     public FreezesTextViewModelFactory create(SavedStateHandleHolder holder, ViewModelContext context) {
                        return new FreezesTextViewModelFactory(holder, context);
                     }
                  };
               }
            case 3:
               return (T) new SpannableViewModelFactory.Creator() {
                  @Override
                  public SpannableViewModelFactory create(SavedStateHandleHolder holder, ViewModelContext context) {
                     return new SpannableViewModelFactory(holder, context);
                  }
               };
            case 4:
               return (T) new HeightViewModelFactory.Creator() {
                  @Override
                  public HeightViewModelFactory create(SavedStateHandleHolder holder, ViewModelContext context, ServiceContext serviceContext) {
                     return new HeightViewModelFactory(holder, context, serviceContext);
                  }
               };
            case 5:
               // The horizontally-scrolling creator takes only a ViewModelContext.
               return (T) new HorizontallyScrollingViewModelFactory.Creator() {
                  @Override
                  public HorizontallyScrollingViewModelFactory create(ViewModelContext context) {
                     return new HorizontallyScrollingViewModelFactory(context);
                  }
               };
            case 6:
               return (T) new TextIsSelectableViewModelFactory.Creator() {
                  @Override
                  public TextIsSelectableViewModelFactory create(SavedStateHandleHolder holder, ViewModelContext context) {
                     return new TextIsSelectableViewModelFactory(holder, context);
                  }
               };
            default:
               // Reached for any id outside 0 to 6.
               throw new AssertionError(this.id);
            }
         }
      }
   }

   /**
    * Builds a view-scoped component under an activity, with no fragment in between. The view must
    * be supplied before build().
    */
   static final class ViewComponentBuilderImpl implements ViewComponentBuilderEntry {
      private final ApplicationComponentImpl application;
      private final ActivityRetainedComponentImpl retained;
      private final ActivityComponentImpl activity;
      private View view;

      private ViewComponentBuilderImpl(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, ActivityComponentImpl activity) {
         this.application = application;
         this.retained = retained;
         this.activity = activity;
      }

      public ViewComponentBuilderImpl view(View view) {
         this.view = StringDecoder.checkNotNull(view);
         return this;
      }

      public AppComponents.ViewComponent build() {
         // view() must have been called before build().
         StringDecoder.checkRequirement(this.view, View.class);
         return new ViewComponentImpl(this.application, this.retained, this.activity, this.view);
      }

      @Override
      public BaseViewComponent buildViewComponent() {
         return this.build();
      }

      @Override
      public ViewScopeBuilder viewScopeBuilder(View view) {
         return this.view(view);
      }
   }

   /**
    * Holds links to its three ancestor components and has no providers of its own.
    */
   static final class ViewComponentImpl extends AppComponents.ViewComponent {
      private final ViewComponentImpl self;
      private final ActivityComponentImpl activity;
      private final ApplicationComponentImpl application;
      private final ActivityRetainedComponentImpl retained;

      private ViewComponentImpl(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, ActivityComponentImpl activity, View view) {
         this.self = this;
         this.application = application;
         this.retained = retained;
         this.activity = activity;
      }
   }

   /**
    * A new instance is made on each getViewModelFactoryBuilder call. Both the
    * SavedStateHandleHolder and the EventTarget must be set before build().
    */
   static final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilderEntry {
      private final ApplicationComponentImpl application;
      private final ActivityRetainedComponentImpl retained;
      private EventTarget eventTarget;
      private SavedStateHandleHolder savedStateHandleHolder;

      private ViewModelComponentBuilderImpl(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained) {
         this.application = application;
         this.retained = retained;
      }

      public ViewModelComponentBuilderImpl eventTarget(EventTarget eventTarget) {
         this.eventTarget = StringDecoder.checkNotNull(eventTarget);
         return this;
      }

      public ViewModelComponentBuilderImpl savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
         this.savedStateHandleHolder = StringDecoder.checkNotNull(savedStateHandleHolder);
         return this;
      }

      public AppComponents.ViewModelComponent build() {
         // The holder is checked first, then the event target. Both setters must have run before
         // the component is created.
         StringDecoder.checkRequirement(this.savedStateHandleHolder, SavedStateHandleHolder.class);
         StringDecoder.checkRequirement(this.eventTarget, EventTarget.class);
         return new ViewModelComponentImpl(this.application, this.retained, this.savedStateHandleHolder, this.eventTarget);
      }

      /**
       * Interface names for the two setters and build(). They delegate, so the same null handling
       * and checks apply.
       */
      @Override
      public ModuleBuilder bindEventTarget(EventTarget eventTarget) {
         return this.eventTarget(eventTarget);
      }

      @Override
      public RenderHandle buildViewModelComponent() {
         return this.build();
      }

      @Override
      public ModuleBuilder bindSavedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
         return this.savedStateHandleHolder(savedStateHandleHolder);
      }
   }

   /**
    * Creates the five view models this component exposes. Its providers are plain
    * SwitchingProviders with no wrapper, so each get() constructs a new view model. The stored
    * holder is what those providers hand to every view model.
    */
   static final class ViewModelComponentImpl extends AppComponents.ViewModelComponent {
      private final SavedStateHandleHolder savedStateHandleHolder;
      private final ViewModelComponentImpl self;
      private Provider2<EnumerationSelectionViewModel> enumerationSelectionViewModelProvider;
      private Provider2<EnumerationsViewModel> enumerationsViewModelProvider;
      private Provider2<NtripEditParamsViewModel> ntripEditParamsViewModelProvider;
      private Provider2<SearchTypeSelectionViewModel> searchTypeSelectionViewModelProvider;
      private Provider2<WeatherViewModel> weatherViewModelProvider;
      private final ActivityRetainedComponentImpl retained;
      private final ApplicationComponentImpl application;

      @Override
      public Map<String, Provider2<ViewModelInstance>> getHiltViewModelMap() {
         // Keys are the fully qualified class names of the view models, each mapped to its
         // provider, and the 5 matches the five put calls. A caller that looks up a class name
         // gets a provider, and calling get() on it creates the instance.
         return ProviderMaps.<String, Provider2<ViewModelInstance>>builder(5).put("com.dradenia.locus.gis.gui.itemDetail.enumSelection.EnumerationSelectionViewModel", this.enumerationSelectionViewModelProvider).put("com.dradenia.locus.gis.gui.layerDb.EnumerationsViewModel", this.enumerationsViewModelProvider).put("com.dradenia.android.library.ntrip.gui.NtripEditParamsViewModel", this.ntripEditParamsViewModelProvider).put("com.dradenia.locus.features.search.SearchTypeSelectionViewModel", this.searchTypeSelectionViewModelProvider).put("com.dradenia.android.library.weather.features.weather.WeatherViewModel", this.weatherViewModelProvider).build();
      }

      private void initialize(final SavedStateHandleHolder savedStateHandleHolder, EventTarget eventTarget) {
         this.enumerationSelectionViewModelProvider = new SwitchingProvider<>(this.application, this.retained, this.self, 0);
         this.enumerationsViewModelProvider = new SwitchingProvider<>(this.application, this.retained, this.self, 1);
         this.ntripEditParamsViewModelProvider = new SwitchingProvider<>(this.application, this.retained, this.self, 2);
         this.searchTypeSelectionViewModelProvider = new SwitchingProvider<>(this.application, this.retained, this.self, 3);
         this.weatherViewModelProvider = new SwitchingProvider<>(this.application, this.retained, this.self, 4);
      }

      private ViewModelComponentImpl(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, SavedStateHandleHolder savedStateHandleHolder, EventTarget eventTarget) {
         this.self = this;
         this.application = application;
         this.retained = retained;
         this.savedStateHandleHolder = savedStateHandleHolder;
         // The holder field is set before initialize. The providers read it through their
         // viewModel reference only when get() runs.
         this.initialize(savedStateHandleHolder, eventTarget);
      }

      static final class SwitchingProvider<T> implements Provider2<T> {
         private final ApplicationComponentImpl application;
         private final int id;
         private final ActivityRetainedComponentImpl retained;
         private final ViewModelComponentImpl viewModel;

         SwitchingProvider(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, ViewModelComponentImpl viewModel, int id) {
            this.application = application;
            this.retained = retained;
            this.viewModel = viewModel;
            this.id = id;
         }

         @Override
         public T get() {
            // Every view model receives this component's holder. Id 4, WeatherViewModel, also
            // receives the application's config store, fetched through configStoreProvider and
            // cast to ConfigSource, which runs the id-0 chain of the application provider.
            switch(this.id) {
            case 0:
               return (T) new EnumerationSelectionViewModel(this.viewModel.savedStateHandleHolder);
            case 1:
               return (T) new EnumerationsViewModel(this.viewModel.savedStateHandleHolder);
            case 2:
               return (T) new NtripEditParamsViewModel(this.viewModel.savedStateHandleHolder);
            case 3:
               return (T) new SearchTypeSelectionViewModel(this.viewModel.savedStateHandleHolder);
            case 4:
               return (T) new WeatherViewModel(this.viewModel.savedStateHandleHolder, (ConfigSource)this.application.configStoreProvider.get());
            default:
               // Reached for any id outside 0 to 4.
               throw new AssertionError(this.id);
            }
         }
      }
   }

   /**
    * Created by a fragment component for a view hosted in that fragment. The view must be given
    * before build().
    */
   static final class ViewWithFragmentBuilderImpl implements ViewWithFragmentBuilderEntry {
      private final ApplicationComponentImpl application;
      private final ActivityRetainedComponentImpl retained;
      private final ActivityComponentImpl activity;
      private final FragmentComponentImpl fragment;
      private View view;

      private ViewWithFragmentBuilderImpl(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, ActivityComponentImpl activity, FragmentComponentImpl fragment) {
         this.application = application;
         this.retained = retained;
         this.activity = activity;
         this.fragment = fragment;
      }

      public ViewWithFragmentBuilderImpl view(View view) {
         this.view = StringDecoder.checkNotNull(view);
         return this;
      }

      public AppComponents.ViewWithFragmentComponent build() {
         // view() must have been called before build().
         StringDecoder.checkRequirement(this.view, View.class);
         return new ViewWithFragmentComponentImpl(this.application, this.retained, this.activity, this.fragment, this.view);
      }

      /**
       * Interface names for view() and build(). They delegate, so the same checks apply on both
       * paths.
       */
      @Override
      public ViewHandle viewHandle(View view) {
         return this.view(view);
      }

      @Override
      public ViewBinder viewBinder() {
         return this.build();
      }
   }

   /**
    * Holds links to its four ancestor components and has no providers of its own.
    */
   static final class ViewWithFragmentComponentImpl extends AppComponents.ViewWithFragmentComponent {
      private final ViewWithFragmentComponentImpl self;
      private final ApplicationComponentImpl application;
      private final ActivityRetainedComponentImpl retained;
      private final ActivityComponentImpl activity;
      private final FragmentComponentImpl fragment;

      private ViewWithFragmentComponentImpl(ApplicationComponentImpl application, ActivityRetainedComponentImpl retained, ActivityComponentImpl activity, FragmentComponentImpl fragment, View view) {
         this.self = this;
         this.application = application;
         this.retained = retained;
         this.activity = activity;
         this.fragment = fragment;
      }
   }
}

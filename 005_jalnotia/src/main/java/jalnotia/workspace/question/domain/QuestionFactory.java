/*
 * Holds one factory per question class, registered once in a static block and keyed by type name
 * in registration order. Each factory builds instances reflectively through the class's public
 * constructor that takes one String. A factory's type name, custom flag and typeId are read by
 * building a throwaway instance with an empty label. Lookup by name is a map read, while lookup by
 * typeId scans the factories and builds one instance for each factory it checks.
 */
package jalnotia.workspace.question.domain;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.question.CityQuestion;
import jalnotia.workspace.question.domain.question.CompanyQuestion;
import jalnotia.workspace.question.domain.question.CompanyRegistrationNumberQuestion;
import jalnotia.workspace.question.domain.question.CountryQuestion;
import jalnotia.workspace.question.domain.question.CouponCodeQuestion;
import jalnotia.workspace.question.domain.question.CustomCheckboxQuestion;
import jalnotia.workspace.question.domain.question.CustomMultiSelectQuestion;
import jalnotia.workspace.question.domain.question.CustomSelectQuestion;
import jalnotia.workspace.question.domain.question.CustomTextQuestion;
import jalnotia.workspace.question.domain.question.CustomTextareaQuestion;
import jalnotia.workspace.question.domain.question.DeliveryMethodQuestion;
import jalnotia.workspace.question.domain.question.DirectMarketingQuestion;
import jalnotia.workspace.question.domain.question.EInvoiceAddressQuestion;
import jalnotia.workspace.question.domain.question.EMailQuestion;
import jalnotia.workspace.question.domain.question.FaxQuestion;
import jalnotia.workspace.question.domain.question.FirstNameQuestion;
import jalnotia.workspace.question.domain.question.GSMQuestion;
import jalnotia.workspace.question.domain.question.PaymentMethodQuestion;
import jalnotia.workspace.question.domain.question.PhoneQuestion;
import jalnotia.workspace.question.domain.question.PostalCodeQuestion;
import jalnotia.workspace.question.domain.question.PricingContractGroupQuestion;
import jalnotia.workspace.question.domain.question.StateQuestion;
import jalnotia.workspace.question.domain.question.StreetQuestion;
import jalnotia.workspace.question.domain.question.SurnameQuestion;
import jalnotia.workspace.question.domain.question.ThemeQuestion;
import jalnotia.workspace.question.domain.question.ZIPQuestion;

/**
 * Provides methods to create Question instances.
 */
public class QuestionFactory<T extends Question> {

    /**
     * The LinkedHashMap keeps getFactories in the order of the static block below. It must be
     * declared above that block so that it already exists when the block runs.
     */
    private static final Map<String, QuestionFactory> factories = new LinkedHashMap<String, QuestionFactory>();

    /**
     * This is also declared above the static block, so a createQuestion failure during
     * registration can still be logged.
     */
    private static final Logger logger = Logger.getLogger(QuestionFactory.class);
    
    static {
        // Each registration builds one instance through getTypeName, so a class whose constructor
        // fails makes this static initializer fail with the wrapped RuntimeException.
        addFactory(new QuestionFactory<CityQuestion>(CityQuestion.class));
        addFactory(new QuestionFactory<CompanyRegistrationNumberQuestion>(CompanyRegistrationNumberQuestion.class));
        addFactory(new QuestionFactory<CompanyQuestion>(CompanyQuestion.class));
        addFactory(new QuestionFactory<CountryQuestion>(CountryQuestion.class));
        addFactory(new QuestionFactory<CouponCodeQuestion>(CouponCodeQuestion.class));
        addFactory(new QuestionFactory<CustomCheckboxQuestion>(CustomCheckboxQuestion.class));
        addFactory(new QuestionFactory<CustomSelectQuestion>(CustomSelectQuestion.class));
        addFactory(new QuestionFactory<CustomMultiSelectQuestion>(CustomMultiSelectQuestion.class));
        addFactory(new QuestionFactory<CustomTextQuestion>(CustomTextQuestion.class));
        addFactory(new QuestionFactory<CustomTextareaQuestion>(CustomTextareaQuestion.class));
        addFactory(new QuestionFactory<DeliveryMethodQuestion>(DeliveryMethodQuestion.class));
        addFactory(new QuestionFactory<DirectMarketingQuestion>(DirectMarketingQuestion.class));
        addFactory(new QuestionFactory<EInvoiceAddressQuestion>(EInvoiceAddressQuestion.class));
        addFactory(new QuestionFactory<EMailQuestion>(EMailQuestion.class));
        addFactory(new QuestionFactory<FaxQuestion>(FaxQuestion.class));
        addFactory(new QuestionFactory<FirstNameQuestion>(FirstNameQuestion.class));
        addFactory(new QuestionFactory<GSMQuestion>(GSMQuestion.class));
        addFactory(new QuestionFactory<PaymentMethodQuestion>(PaymentMethodQuestion.class));
        addFactory(new QuestionFactory<PhoneQuestion>(PhoneQuestion.class));
        addFactory(new QuestionFactory<PostalCodeQuestion>(PostalCodeQuestion.class));
        addFactory(new QuestionFactory<PricingContractGroupQuestion>(PricingContractGroupQuestion.class));
        addFactory(new QuestionFactory<StateQuestion>(StateQuestion.class));
        addFactory(new QuestionFactory<StreetQuestion>(StreetQuestion.class));
        addFactory(new QuestionFactory<SurnameQuestion>(SurnameQuestion.class));
        addFactory(new QuestionFactory<ThemeQuestion>(ThemeQuestion.class));
        addFactory(new QuestionFactory<ZIPQuestion>(ZIPQuestion.class));
    }

    private static void addFactory(QuestionFactory factory) {
        // If two classes report the same name, only the later one stays registered, because put
        // replaces the earlier entry.
        factories.put(factory.getTypeName(), factory);
    }

    private Class<T> type;

    private QuestionFactory(Class<T> type) {
        setType(type);
    }

    public T createQuestion(String label) {
        try {
            // The class must declare a public constructor taking exactly one String;
            // getConstructor finds only public constructors with exactly these parameter types.
            Class[] parameterTypes = {String.class};
            Constructor<T> constructor = getType().getConstructor(parameterTypes);
            Object[] initArgs = {label};
            return constructor.newInstance(initArgs);
        } catch (Exception e) {
            String msg = "Failed to initialize Question: " + getType();
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
    }

    public static Collection<QuestionFactory> getFactories() {
        // Returns a read-only view over the live map values, in registration order.
        return Collections.unmodifiableCollection(factories.values());
    }

    /**
     * Returns null for an id that no registered type has, such as a custom question's own id.
     */
    public static QuestionFactory getFactory(Long typeId) {
        // Builds a new instance from each factory in turn until one matches, so a call costs up to
        // one construction per registered type. typeId must be non-null because equals is called
        // on it.
        for (QuestionFactory factory : factories.values()) {
            if (typeId.equals(factory.createQuestion("").getTypeId())) {
                return factory;
            }
        }
        return null;
    }

    public static QuestionFactory getFactory(String typeName) {
        // Returns null for an unregistered name.
        return factories.get(typeName);
    }

    private Class<T> getType() {
        return type;
    }

    public String getTypeName() {
        // The name comes from a fresh instance on each call, not from a stored field.
        return createQuestion("").getName();
    }

    public boolean isCustom() {
        // Like getTypeName, this asks a fresh empty-label instance on every call.
        return createQuestion("").isCustom();
    }

    private void setType(Class<T> type) {
        this.type = type;
    }
}

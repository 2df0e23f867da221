/*
 * Combines several CompositeRule instances into one rule that answers each query by consulting its
 * member rules in array order. The Companion builds instances: create skips EMPTY entries and
 * passes on the members of any nested CompositeRule2 instead of the composite itself.
 * createFromList then turns zero rules into EMPTY and one rule into that rule, so only lists of
 * two or more get wrapped. match picks the first decisive result, the collection queries merge
 * every member's answer, and apply runs every member.
 */
package o;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CompositeRule2 implements CompositeRule {
    public static final Companion Companion = new Companion(null);
    private final String name;
    /**
     * Member rules in the order they are consulted; match and apply walk the array front to back,
     * so this order decides which result wins.
     */
    private final CompositeRule[] rules;

    public static final class Companion {
        private Companion() {
        }

        public Companion(aZk marker) {
            this();
        }

        /**
         * A nested CompositeRule2 is not added itself: its backing array from getRules is passed
         * to aWF.RemoteActionCompatParcelizer together with the list being built. Everything else
         * except EMPTY is added as is, and the list goes through createFromList.
         */
        public final CompositeRule create(String str, Iterable<? extends CompositeRule> iterable) {
            aZn.IconCompatParcelizer(str, "");
            aZn.IconCompatParcelizer(iterable, "");
            Collection rules = new ArrayRules();
            for (CompositeRule compositeRule : iterable) {
                // Identity comparison against the shared EMPTY rule, so EMPTY entries never take
                // part in the combined rule.
                if (compositeRule != CompositeRule.Companion.EMPTY) {
                    if (compositeRule instanceof CompositeRule2) {
                        aWF.RemoteActionCompatParcelizer(rules, CompositeRule2.getRules((CompositeRule2) compositeRule));
                    } else {
                        rules.add(compositeRule);
                    }
                }
            }
            return createFromList(str, (List) rules);
        }

        /**
         * Size 0 returns the shared EMPTY rule and size 1 returns the element unchanged, so no
         * composite ever wraps a single rule here. Larger lists are copied into a new array
         * through toArray.
         */
        public final CompositeRule createFromList(String str, List<? extends CompositeRule> list) {
            aZn.IconCompatParcelizer(str, "");
            aZn.IconCompatParcelizer(list, "");
            switch (list.size()) {
                case 0:
                    return (CompositeRule) CompositeRule.Companion.EMPTY;
                case 1:
                    return (CompositeRule) list.get(0);
                default:
                    return new CompositeRule2(str, (CompositeRule[]) ((Collection) list).toArray(new CompositeRule[0]), null);
            }
        }
    }

    /**
     * Returns the backing array itself, not a copy; create reads it to take over a nested
     * composite's members.
     */
    public static final CompositeRule[] getRules(CompositeRule2 compositeRule2) {
        return compositeRule2.rules;
    }

    @Override
    public RuleResult match(ItemKey itemKey, RuleContext ruleContext) {
        aZn.IconCompatParcelizer(itemKey, "");
        aZn.IconCompatParcelizer(ruleContext, "");
        RuleResult ruleResult = null;
        for (CompositeRule rule : this.rules) {
            RuleResult match = rule.match(itemKey, ruleContext);
            if (match != null) {
                if (!(match instanceof RuleResultSet) || !((RuleResultSet) match).isFallback()) {
                    return match;
                }
                if (ruleResult == null) {
                    ruleResult = match;
                }
            }
        }
        return ruleResult;
    }

    @Override
    public Collection<Descriptor> getDescriptors(ItemKey itemKey, RuleContext ruleContext) {
        aZn.IconCompatParcelizer(itemKey, "");
        aZn.IconCompatParcelizer(ruleContext, "");
        Collection descriptors;
        switch (this.rules.length) {
            case 0:
                descriptors = aWF.write();
                break;
            case 1:
                descriptors = this.rules[0].getDescriptors(itemKey, ruleContext);
                break;
            default:
                descriptors = null;
                for (CompositeRule descriptors2 : this.rules) {
                    descriptors = brr.IconCompatParcelizer(descriptors, descriptors2.getDescriptors(itemKey, ruleContext));
                }
                if (descriptors == null) {
                    descriptors = EmptySets.emptySet();
                    break;
                }
                break;
        }
        return descriptors;
    }

    @Override
    public Collection<Option> getOptions(ItemKey itemKey, RuleContext ruleContext) {
        aZn.IconCompatParcelizer(itemKey, "");
        aZn.IconCompatParcelizer(ruleContext, "");
        Collection options;
        switch (this.rules.length) {
            case 0:
                options = aWF.write();
                break;
            case 1:
                options = this.rules[0].getOptions(itemKey, ruleContext);
                break;
            default:
                options = null;
                for (CompositeRule options2 : this.rules) {
                    options = brr.IconCompatParcelizer(options, options2.getOptions(itemKey, ruleContext));
                }
                if (options == null) {
                    options = EmptySets.emptySet();
                    break;
                }
                break;
        }
        return options;
    }

    @Override
    public Collection<Item> getItems(ItemFilter itemFilter, aYE<? super ItemKey, Boolean> function1) {
        aZn.IconCompatParcelizer(itemFilter, "");
        aZn.IconCompatParcelizer(function1, "");
        Collection items;
        switch (this.rules.length) {
            case 0:
                items = aWF.write();
                break;
            case 1:
                items = this.rules[0].getItems(itemFilter, function1);
                break;
            default:
                items = null;
                for (CompositeRule items2 : this.rules) {
                    // The filter and predicate go unchanged to every member; merging and the
                    // empty-set fallback work as in getDescriptors.
                    items = brr.IconCompatParcelizer(items, items2.getItems(itemFilter, function1));
                }
                if (items == null) {
                    items = EmptySets.emptySet();
                    break;
                }
                break;
        }
        return (Collection) items;
    }

    @Override
    public Set<ItemKey> getTypes() {
        // A LinkedHashSet keeps the order in which types first appear across members and holds
        // each type once, even when several rules report it.
        Set linkedHashSet = new LinkedHashSet();
        for (CompositeRule types : this.rules) {
            aWF.read(linkedHashSet, (Iterable) types.getTypes());
        }
        return (Set) linkedHashSet;
    }

    @Override
    public Set<ItemKey> getAllTypes() {
        Set linkedHashSet = new LinkedHashSet();
        for (CompositeRule allTypes : this.rules) {
            aWF.read(linkedHashSet, (Iterable) allTypes.getAllTypes());
        }
        return (Set) linkedHashSet;
    }

    @Override
    public Set<ItemKey> getTypeSet() {
        // Unlike the two methods above, the whole member array goes to bmN.read as an Iterable
        // rather than each member's getTypes being queried here.
        return bmN.read(ObjectArrayUtils.asIterable(this.rules));
    }

    @Override
    public void apply(ItemKey itemKey, RuleContext ruleContext) {
        aZn.IconCompatParcelizer(itemKey, "");
        aZn.IconCompatParcelizer(ruleContext, "");
        // Every member is applied in array order with the same key and context; nothing stops the
        // loop early.
        for (CompositeRule apply : this.rules) {
            apply.apply(itemKey, ruleContext);
        }
    }

    /**
     * The name given at creation serves only as the text form; no other method here reads it.
     */
    public String toString() {
        return this.name;
    }

    private CompositeRule2(String str, CompositeRule[] compositeRuleArr) {
        this.name = str;
        this.rules = compositeRuleArr;
    }

    /**
     * Delegates to the private constructor; createFromList calls this overload with null as the
     * marker.
     */
    public CompositeRule2(String str, CompositeRule[] compositeRuleArr, aZk marker) {
        this(str, compositeRuleArr);
    }
}

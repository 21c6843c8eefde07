/*
 * Applies a DefaultDeliveryMethodsForm to the stored default delivery methods and to the delivery
 * manager's list-display settings. Fields other than the name are copied directly. Renames are
 * applied in a second phase, because a new name may still be held by another method, as in a swap.
 * Methods whose current name is wanted by some rename first get random temporary names, reserved
 * against every old and new name, and then every method takes its final name from the form.
 */
package jalnotia.workspace.delivery.controller;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.util.RandomCodeGenerator;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyDefaultDeliveryMethodsAction extends Action<DefaultDeliveryMethodsForm> {
    private static final Logger logger = Logger.getLogger(ModifyDefaultDeliveryMethodsAction.class);

    public ActionResult perform(DefaultDeliveryMethodsForm form, HttpServletRequest request) {
        // names collects every current name, while newNames collects only the target names of
        // changed ones; for example, renaming method 1 from "A" to "B" adds "B".
        Set<String> names = new HashSet<String>();
        Set<String> newNames = new HashSet<String>();

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        for (DefaultDeliveryMethod method : manager.getDefaultDeliveryMethods()) {
            method.setActive(form.isActive(method.getId()));
            method.setCode(form.getCode(method.getId()));
            method.setDescription(form.getDescription(method.getId()));
            method.setExternal(form.isExternal(method.getId()));
            method.setInternal(form.isInternal(method.getId()));

            names.add(method.getName());

            String newName = form.getName(method.getId());

            if (!method.getName().equals(newName)) {
                newNames.add(newName);
            }
        }

        manager.setCostIncludedInDeliveryList(form.isCostIncludedInDeliveryList());
        manager.setCostLabel(form.getCostLabel());
        manager.setVatIncludedInDeliveryList(form.isVatIncludedInDeliveryList());
        manager.setVatLabel(form.getVatLabel());

        if (!newNames.isEmpty()) {
            // The intersection holds new names that are currently in use. Swapping "A" and "B"
            // gives names {A, B}, newNames {B, A} and intersection {A, B}, so two temporary names
            // are needed.
            Set<String> oldAndNewNamesIntersection = new HashSet<String>(names);

            oldAndNewNamesIntersection.retainAll(newNames);

            if (!oldAndNewNamesIntersection.isEmpty()) {
                Set<String> oldAndNewNamesUnion = new HashSet<String>(names);

                oldAndNewNamesUnion.addAll(newNames);

                RandomCodeGenerator codeGenerator = new RandomCodeGenerator();

                for (String reservedName : oldAndNewNamesUnion) {
                    codeGenerator.addReservedWord(reservedName);
                }

                codeGenerator.setAmount(oldAndNewNamesIntersection.size());
                codeGenerator.setCharacterSet("0123456789abcdefghijklmnoprstuvxyzABCDEFGHIJKLMNOPRSTUVXYZ");
                // A word length of 200 matches the 200-character name limit that the form
                // validates.
                codeGenerator.setWordLength(200);

                // By this point the other fields and the labels have already been set on the
                // loaded objects; only the renaming is abandoned.
                if (!codeGenerator.isConfigured()) {
                    logger.warn("It is not possible to give to the circularly renamed delivery methods some nonconflicting temporary names to complete the renaming, because all possible names are taken by the insane amount of existing delivery methods");

                    return ActionResult.FAILURE;
                }

                Set<String> temporaryNames = codeGenerator.generateCodes();

                for (String conficlitingName : oldAndNewNamesIntersection) {
                    // Looks up the method by its old name. Earlier iterations only moved other
                    // methods to temporary names reserved against every old name, so this lookup
                    // still finds the current holder.
                    DefaultDeliveryMethod method = manager.getDefaultDeliveryMethod(conficlitingName);

                    // Each conflicting method takes one generated name and removes it from the
                    // set, so no two methods receive the same temporary name.
                    String temporaryName = temporaryNames.iterator().next();

                    temporaryNames.remove(temporaryName);

                    method.setName(temporaryName);
                }
            }

            for (DefaultDeliveryMethod method : manager.getDefaultDeliveryMethods()) {
                method.setName(form.getName(method.getId()));
            }
        }

        return ActionResult.SUCCESS;
    }
}

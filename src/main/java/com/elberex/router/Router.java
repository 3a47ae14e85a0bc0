/*
 * Keeps a navigation history as a tree of StackEntry nodes with a moving current node. Each
 * navigation call becomes a NavigationCommand run by applyCommand against the shared
 * NavigationState. applyCommand lets the command validate the Navigation, then runs pre-preparing
 * controllers, then operators (any of which can veto with Stop), then the command itself unless
 * vetoed, then post-preparing controllers. Entries can carry a mark that back(String) searches
 * for, and a nested child Router that the mark search tries first. Each listener list holds at
 * most one instance per concrete class.
 */
package com.elberex.router;

import com.elberex.dataset.tree.Node;
import com.elberex.router.commands.Back;
import com.elberex.router.commands.BackToMark;
import com.elberex.router.commands.Forward;
import com.elberex.router.commands.NavigationCommand;
import com.elberex.router.commands.Replace;
import com.elberex.router.commands.ReplaceOnContainer;
import com.elberex.router.commands.SetRoot;
import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationOperator;
import com.elberex.router.navigation.NavigationResult;
import com.elberex.router.navigation.NavigationState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class Router<T> {
    /**
     * Single state object handed to every command, operator and controller; it holds the history
     * tree and the current node pointer.
     */
    private final NavigationState<T> state = new NavigationState<>();
    /**
     * Operators run in list order on every accepted navigation, so position matters;
     * addOperatorBeforeAll puts one first.
     */
    private final List<NavigationOperator<T>> operators = new LinkedList<>();
    private final List<NavigationController<T>> prePreparingControllers = new LinkedList<>();
    private final List<NavigationController<T>> postPreparingControllers = new LinkedList<>();

    public Router() {
    }

    /**
     * The first item, when both root and current node are empty, becomes the root through SetRoot
     * rather than Forward; later items go through Forward. A null item throws before any state or
     * listener is touched.
     */
    public void forward(T item) {
        Objects.requireNonNull(item, "item is null");
        StackEntry<T> stackEntry = new StackEntry<>(item);
        if (state.isRootEmpty() && state.isCurrentNodeEmpty()) {
            setRoot(stackEntry);
        } else {
            addItem(stackEntry);
        }
    }

    /**
     * Returns false without running any command, operator or controller when nothing is current or
     * the current node is the root; otherwise returns applyCommand's result, which is also false
     * on a failed check or an operator Stop.
     */
    public boolean back() {
        if (state.isCurrentNodeEmpty() || state.getCurrentNode().getParent() == null) {
            return false;
        }

        return applyCommand(new Back<>(), new Navigation<>());
    }

    /**
     * The target entry is looked up before the command runs and may be null when no entry has the
     * mark; BackToMark's check then decides whether navigation proceeds.
     */
    public boolean back(String mark) {
        BackToMark<T> backToMark = new BackToMark<>(mark);
        StackEntry<T> backToItem = findEntryByMark(mark);
        return applyCommand(backToMark, new Navigation<>(backToItem));
    }

    /**
     * Searches the current entry's nested router first, recursively, so a mark found in a child
     * router wins over the same mark on this router's path. Only then does it walk from the
     * current node up through parents toward the root, stopping at the first entry whose mark
     * matches.
     */
    public StackEntry<T> findEntryByMark(String mark) {
        StackEntry<T> result = null;
        // The guard is needed because getChildRouter reads the current node's data without
        // checking it.
        if (!state.isCurrentNodeEmpty()) {
            Router<T> childRouter = getChildRouter();
            if (childRouter != null) {
                result = childRouter.findEntryByMark(mark);
            }
        }
        if (result == null) {
            Node<StackEntry<T>> parentNode = state.getCurrentNode();
            // The mark is the receiver of equals, so a null mark throws once this walk reaches a
            // non-empty node.
            while (!state.isEmpty(parentNode) && !mark.equals(parentNode.getData().getMark())) {
                parentNode = parentNode.getParent();
            }

            if (parentNode != null) {
                result = parentNode.getData();
            }
        }

        return result;
    }

    /**
     * Returns the router attached to the current entry by addRouter, or null; callers check for a
     * current node first, as findEntryByMark does.
     */
    public Router<T> getChildRouter() {
        StackEntry<T> data = state.getCurrentNode().getData();
        if (data == null || data.getRouter() == null) {
            return null;
        }

        return data.getRouter();
    }

    /**
     * Same first-entry rule as forward: into an empty router the item becomes the root, otherwise
     * Replace swaps the current entry.
     */
    public void replace(T item) {
        Objects.requireNonNull(item, "item is null");
        StackEntry<T> stackEntry = new StackEntry<>(item);
        if (state.isCurrentNodeEmpty() && state.isRootEmpty()) {
            setRoot(stackEntry);
        } else {
            replaceItem(stackEntry);
        }
    }


    /**
     * Unlike replace, there is no null check and no root fallback, and applyCommand's result is
     * discarded.
     */
    public void replaceOnContainer(T item) {
        applyCommand(new ReplaceOnContainer<>(), new Navigation<>(new StackEntry<>(item)));
    }

    /**
     * Overwrites any earlier mark on the current entry; back(String) and findEntryByMark look
     * entries up by this value.
     */
    public void addMark(String mark) {
        Objects.requireNonNull(mark, "mark is null");
        if (state.isCurrentNodeEmpty()) {
            throw new NullPointerException("cant add mark on empty node");
        }

        StackEntry<T> entry = state.getCurrentNode().getData();
        entry.setMark(mark);
    }

    /**
     * The nested router is only reachable through getChildRouter and findEntryByMark while this
     * entry is the current one.
     */
    public void addRouter(Router<T> router) {
        Objects.requireNonNull(router, "router is null");
        if (state.isCurrentNodeEmpty()) {
            throw new NullPointerException("cant add router on empty node");
        }

        StackEntry<T> entry = state.getCurrentNode().getData();
        entry.setRouter(router);
    }

    /**
     * Always goes through SetRoot, even when history already exists; what becomes of existing
     * nodes is up to that command.
     */
    public void setNewRoot(T item) {
        Objects.requireNonNull(item, "item is null");
        setRoot(new StackEntry<>(item));
    }

    /**
     * Reads the root from the history tree directly, so it works even when no node is current.
     */
    public T getRoot() {
        if (!state.getHistory().isEmpty()) {
            StackEntry<T> entry = state.getHistory().getRoot().getData();
            if (entry != null) {
                return entry.getItem();
            }
        }
        return null;
    }

    private void setRoot(StackEntry<T> item) {
        applyCommand(new SetRoot<>(), new Navigation<>(item));
    }

    public T getCurrentItem() {
        if (!state.isCurrentNodeEmpty()) {
            return state.getCurrentNode().getData().getItem();
        }

        return null;
    }

    public Node<StackEntry<T>> getCurrentItemNode() {
        if (!state.isCurrentNodeEmpty()) {
            return state.getCurrentNode();
        }

        return null;
    }

    /**
     * Moves the current pointer directly, without any command, operator or controller being
     * involved.
     */
    public void setCurrentItemNode(Node<StackEntry<T>> node) {
        state.changeCurrentNodeTo(node);
    }

    /**
     * Returns null whenever no node is current, even if the history still has a root.
     */
    public Node<StackEntry<T>> getRootItemNode() {
        if (!state.isCurrentNodeEmpty()) {
            return state.getRoot();
        }

        return null;
    }

    /**
     * Counts nodes from the current one up to and including the root, e.g. root, A, B with B
     * current gives 3.
     */
    public int getLength() {
        int size = 0;
        Node<StackEntry<T>> parentNode = state.getCurrentNode();
        while (parentNode != null) {
            ++size;
            parentNode = parentNode.getParent();
        }
        return size;
    }

    /**
     * Only the path from the current node to the root is checked, not other branches left in the
     * tree; item must be non-null.
     */
    public boolean has(T item) {
        Node<StackEntry<T>> parentNode = state.getCurrentNode();
        while (parentNode != null) {
            StackEntry<T> entry = parentNode.getData();
            if (entry != null && item.equals(entry.getItem())) {
                return true;
            }
            parentNode = parentNode.getParent();
        }

        return false;
    }

    /**
     * An existing operator of the same concrete class is removed first, so re-adding one moves it
     * to the end.
     */
    public void addOperator(NavigationOperator<T> operator) {
        Objects.requireNonNull(operator, "operator is null");
        removeOperatorIfAlreadyAdded(operator);
        operators.add(operator);
    }

    public void addOperatorBeforeAll(NavigationOperator<T> operator) {
        Objects.requireNonNull(operator, "operator is null");
        removeOperatorIfAlreadyAdded(operator);
        operators.add(0, operator);
    }

    /**
     * Matching is by concrete class, as for operators, so a second controller of the same class
     * replaces the first.
     */
    public void addPrePreparingController(NavigationController<T> controller) {
        Objects.requireNonNull(controller, "controller is null");
        removePrePreparingControllerIfAlreadyAdded(controller);
        prePreparingControllers.add(controller);
    }

    public void addPrePreparingControllerToTop(NavigationController<T> controller) {
        Objects.requireNonNull(controller, "controller is null");
        removePrePreparingControllerIfAlreadyAdded(controller);
        prePreparingControllers.add(0, controller);
    }

    public void addPostPreparingController(NavigationController<T> controller) {
        Objects.requireNonNull(controller, "controller is null");
        removePostPreparingControllerIfAlreadyAdded(controller);
        postPreparingControllers.add(controller);
    }

    public void addPostPreparingControllerToTop(NavigationController<T> controller) {
        Objects.requireNonNull(controller, "controller is null");
        removePostPreparingControllerIfAlreadyAdded(controller);
        postPreparingControllers.add(0, controller);
    }

    /**
     * Removal here uses equals, whereas the add methods match by class.
     */
    public void removeOperator(NavigationOperator<T> operator) {
        Objects.requireNonNull(operator, "operator is null");
        operators.remove(operator);
    }

    /**
     * Pre-preparing controllers are not included; only operators, then post-preparing controllers,
     * see the current state again.
     */
    public void reapplyAllOperatorsToCurrentState() {
        for (NavigationOperator<T> operator : operators) {
            operator.reapplyToCurrentState(state);
        }
        for (NavigationController<T> controller : postPreparingControllers) {
            controller.reapplyToCurrentState(state);
        }
    }

    private void addItem(StackEntry<T> item) {
        applyCommand(new Forward<>(), new Navigation<>(item));
    }

    private void replaceItem(StackEntry<T> item) {
        applyCommand(new Replace<>(), new Navigation<>(item));
    }

    /**
     * Returns true only when the check passes and no operator returns Stop, that is, when the
     * command actually navigated.
     */
    public boolean applyCommand(NavigationCommand<T> command, Navigation<T> navigation) {
        command.setEnvironment(state);
        // On a failed check no controller or operator is called and false is returned.
        if (command.checkNavigation(navigation) == NavigationResult.Ok) {
            boolean isStopped = false;

            for (NavigationController<T> controller : prePreparingControllers) {
                controller.handle(command.getKey(), state, navigation);
            }

            // A Stop does not break the loop; every later operator still handles the navigation.
            for (NavigationOperator<T> operator : operators) {
                NavigationResult handleResult = operator.handleNavigation(command.getKey(), state, navigation);
                if (handleResult == NavigationResult.Stop) {
                    isStopped = true;
                }
            }

            if (!isStopped) {
                command.navigate(navigation);
            }

            // Post-preparing controllers run even when navigation was stopped, so they must cope
            // with unchanged state.
            for (NavigationController<T> controller : postPreparingControllers) {
                controller.handle(command.getKey(), state, navigation);
            }

            return !isStopped;
        }

        return false;
    }

    private void removeOperatorIfAlreadyAdded(NavigationOperator<T> operator) {
        for (int i = 0; i < operators.size(); i++) {
            if (operators.get(i).getClass().equals(operator.getClass())) {
                operators.remove(i);
                // Stepping back keeps the element that shifted into slot i from being skipped.
                --i;
            }
        }
    }

    private void removePrePreparingControllerIfAlreadyAdded(NavigationController<T> controller) {
        for (int i = 0; i < prePreparingControllers.size(); i++) {
            if (prePreparingControllers.get(i).getClass().equals(controller.getClass())) {
                prePreparingControllers.remove(i);
                --i;
            }
        }
    }

    private void removePostPreparingControllerIfAlreadyAdded(NavigationController<T> controller) {
        for (int i = 0; i < postPreparingControllers.size(); i++) {
            if (postPreparingControllers.get(i).getClass().equals(controller.getClass())) {
                postPreparingControllers.remove(i);
                --i;
            }
        }
    }

    /**
     * Prints each node as "level: item" in post-order, so children appear before their parent and
     * the root prints last.
     */
    public void print() {
        print(state.getHistory().getRoot(), 0);
    }

    /**
     * Output is Graphviz DOT; each edge is drawn from the parent's item text to the child's, and
     * the root gets no edge.
     */
    public void printGraph() {
        System.out.println("digraph g{");
        printGraphNode(state.getHistory().getRoot(), null);
        System.out.println("}");
    }

    private void print(Node<StackEntry<T>> pNode, int level) {
        StringBuilder builder = new StringBuilder();
        if (!state.isEmpty(pNode)) {
            StringBuilder nodeItem = builder.append(level).append(": ").append(pNode.getData().getItem());
            for (Node<StackEntry<T>> node : pNode.getChildren()) {
                print(node, level + 1);
            }
            System.out.println(nodeItem);
        }
    }

    private void printGraphNode(Node<StackEntry<T>> pNode, String parent) {
        StringBuilder builder = new StringBuilder();
        if (!state.isEmpty(pNode)) {
            StringBuilder nodeItem = builder.append("\"").append(parent).append("\"").append(" -> ").append("\"");
            // Nodes are named by their item's toString, so items with equal text collapse into one
            // graph node.
            String nodeName = pNode.getData().getItem().toString();
            nodeItem = nodeItem.append(nodeName).append("\"");
            for (Node<StackEntry<T>> node : pNode.getChildren()) {
                printGraphNode(node, nodeName);
            }
            if (parent != null) {
                System.out.println(nodeItem);
            }
        }
    }

    public boolean isEmpty() {
        return state.isRootEmpty();
    }

    public void clear() {
        state.getHistory().clear();
        state.changeCurrentNodeTo(null);
    }

    /**
     * Builds the current path root-first by inserting each parent at the front, e.g. current B
     * under A under root gives [root, A, B]; empty when no node is current.
     */
    public List<StackEntry<T>> flatten() {
        List<StackEntry<T>> result = new ArrayList<>();
        Node<StackEntry<T>> nodeItem = getCurrentItemNode();
        while (nodeItem != null) {
            result.add(0, nodeItem.getData());
            nodeItem = nodeItem.getParent();
        }

        return result;
    }

}

package com.rendaro.common.rn;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.util.LinkedList;

/**
 * Merges a React Native bundle patch (diff-match-patch patch text) into the base bundle.
 */
public class PatchMerger {

    private final DiffMatchPatch diffMatchPatch = new DiffMatchPatch();

    /**
     * One hunk of a parsed patch.
     */
    public static class PatchOperation {
        private final DiffMatchPatch.Patch patch;

        PatchOperation(DiffMatchPatch.Patch patch) {
            this.patch = patch;
        }
    }

    /**
     * Parses patch text; a malformed patch throws IllegalArgumentException.
     */
    public LinkedList<PatchOperation> parsePatches(String patchText) throws IllegalArgumentException {
        LinkedList<PatchOperation> operations = new LinkedList<PatchOperation>();
        for (DiffMatchPatch.Patch patch : diffMatchPatch.patchFromText(patchText)) {
            operations.add(new PatchOperation(patch));
        }
        return operations;
    }

    /**
     * Applies the patches to the base text: [0] is the merged text, [1] a boolean[] telling which
     * hunks applied.
     */
    public Object[] applyPatches(LinkedList<PatchOperation> operations, String base) {
        LinkedList<DiffMatchPatch.Patch> patches = new LinkedList<DiffMatchPatch.Patch>();
        for (PatchOperation operation : operations) {
            patches.add(operation.patch);
        }
        return diffMatchPatch.patchApply(patches, base);
    }
}

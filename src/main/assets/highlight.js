/*
 * Book pages: highlightSearch(term, matchCase) marks each occurrence of term inside span#content
 * (case-insensitive unless matchCase), scrolls to the first one and returns how many it marked.
 */
function highlightSearch(term, matchCase) {
    var content = document.getElementById('content');
    if (!content || !term) {
        return 0;
    }
    var needle = matchCase ? term : term.toLowerCase();
    var walker = document.createTreeWalker(content, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) {
        nodes.push(walker.currentNode);
    }
    var first = null;
    var count = 0;
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        var at = (matchCase ? node.nodeValue : node.nodeValue.toLowerCase()).indexOf(needle);
        while (at >= 0) {
            var hit = node.splitText(at);
            node = hit.splitText(term.length);
            var mark = document.createElement('span');
            mark.className = 'highlight';
            hit.parentNode.replaceChild(mark, hit);
            mark.appendChild(hit);
            first = first || mark;
            count++;
            at = (matchCase ? node.nodeValue : node.nodeValue.toLowerCase()).indexOf(needle);
        }
    }
    if (first) {
        first.scrollIntoView();
    }
    return count;
}

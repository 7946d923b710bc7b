(function () {
  var list = [];
  var nodes = document.querySelectorAll('video, video source');
  for (var i = 0; i < nodes.length; i++) {
    var src = nodes[i].src || nodes[i].getAttribute('src');
    if (src) {
      list.push({name: document.title + ' ' + (list.length + 1), url: src, info: 'video/mp4', referer: location.href});
    }
  }
  if (list.length > 0) {
    window.leoDetector.onVideoDetected(document.title, JSON.stringify(list));
  } else {
    window.leoDetector.onVideoError('');
  }
})();
